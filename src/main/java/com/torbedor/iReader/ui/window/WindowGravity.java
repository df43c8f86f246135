package com.torbedor.iReader.ui.window;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A window that holds one view, placed by gravity (for example Gravity.BOTTOM) over the page.
 */
public class WindowGravity extends AbsWindow {

    private View mBodyView;
    private int mBodyGravity;
    private int mBottomBackground;

    public WindowGravity(Context context) {
        super(context);
    }

    public void setBodyView(View view) {
        mBodyView = view;
    }

    public void setBodyGravity(int gravity) {
        mBodyGravity = gravity;
    }

    /** Background drawable of the body. */
    public void setButtomBackground(int resId) {
        mBottomBackground = resId;
    }

    @Override
    public void build(int id) {
        super.build(id);
        if (mBodyView == null) {
            return;
        }
        if (mBottomBackground != 0) {
            mBodyView.setBackgroundResource(mBottomBackground);
        }
        FrameLayout frame = new FrameLayout(mContext);
        frame.addView(mBodyView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, mBodyGravity));
        addRoot(frame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }
}
