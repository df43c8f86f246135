/*
 * Shows one body view supplied by the caller at a fixed pixel rectangle, with a scale-and-fade
 * entry and a fade-out exit. setBodyView, setWindowPivotY and setOnClickListener must be called
 * before build, which places the body by its margins, adds it to the root and attaches the stored
 * listener. contains limits hit-testing to the body's bounds.
 */
package com.torbedor.iReader.ui.window;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.RelativeLayout;

public class WindowSite extends AbsWindow {
    private View mBodyView;
    /**
     * Pivots are fractions of the body's own size, so 0.5 is its center.
     */
    private float mPivotY, mPivotX;
    private View.OnClickListener mListener;
    private int mLeft;
    private int mTop;
    private int mWidth;
    private int mHeight;

    /**
     * Only this constructor sets the rectangle. The other constructors leave it at zero, which
     * gives a 0-by-0 body.
     */
    public WindowSite(Context context, int left, int top, int width, int hei) {
        super(context);
        mLeft = left;
        mTop = top;
        mWidth = width;
        mHeight = hei;
    }

    public WindowSite(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WindowSite(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setWindowPivotY(float pivotY, float pivotX) {
        mPivotY = pivotY;
        mPivotX = pivotX;
    }

    /**
     * Scales from 0 to 1.05 about the pivot while alpha goes from 0.5 to 1, over 200 ms.
     */
    @Override
    public void onEnterAnimation() {
        // 进入，放大+透明->正常
        ScaleAnimation scale = new ScaleAnimation(0, 1.05f, 0, 1.05f, Animation.RELATIVE_TO_SELF, mPivotX,
                Animation.RELATIVE_TO_SELF, mPivotY);
        scale.setInterpolator(new AccelerateInterpolator());
        AlphaAnimation alpha = new AlphaAnimation(0.5f, 1.0f);
        AnimationSet as = new AnimationSet(true);
        as.addAnimation(alpha);
        as.addAnimation(scale);
        as.setDuration(200);
        onOpenAnimation(mBodyView, as);
    }

    @Override
    public void onCloseAnimation() {
        // Fades to 0.1 alpha over 300 ms.
        AlphaAnimation alpha = new AlphaAnimation(1.0f, 0.1f);
        alpha.setInterpolator(new DecelerateInterpolator());
        alpha.setDuration(300);
        onCloseAnimation(mBodyView, alpha);
    }

    public void setBodyView(View view) {
        mBodyView = view;
    }

    @Override
    public void build(int id) {
        super.build(id);
        enableAnimation();
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(mWidth, mHeight);
        lp.leftMargin = mLeft;
        lp.topMargin = mTop;
        mBodyView.setLayoutParams(lp);
        addRoot(mBodyView);
        if (mListener != null) {
            mBodyView.setOnClickListener(mListener);
        }
    }

    /**
     * The listener is stored for the body view instead of being attached to the window, and it is
     * applied only if set before build.
     */
    @Override
    public void setOnClickListener(View.OnClickListener l) {
        mListener = l;
    }

    @Override
    protected boolean contains(float x, float y) {
        // Uses the body's bounds in its parent's coordinates, and truncates x and y to ints.
        Rect rect = new Rect(mBodyView.getLeft(), mBodyView.getTop(), mBodyView.getRight(), mBodyView.getBottom());
        return rect.contains((int) x, (int) y);
    }
}
