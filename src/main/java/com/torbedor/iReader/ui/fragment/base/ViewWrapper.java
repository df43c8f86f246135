/*
 * FrameLayout that gives a Fragment a ViewGroup root. wrap puts any view inside a new wrapper, and
 * both take the view's own width and height, or match-parent when the view has no layout params.
 */
package com.torbedor.iReader.ui.fragment.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 包一层FrameLayout，Fragment的根View总是ViewGroup
 */
public class ViewWrapper extends FrameLayout {

    public ViewWrapper(Context context) {
        super(context);
    }

    public ViewWrapper(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ViewWrapper(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The caller must detach the view first, as FragmentHost.wrapView does, because addView throws
     * for a view that still has a parent. Only width and height carry over.
     */
    public static ViewGroup wrap(View view) {
        if (view == null) {
            return null;
        }
        ViewWrapper wrapper = new ViewWrapper(view.getContext());
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp == null) {
            lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        wrapper.setLayoutParams(new FrameLayout.LayoutParams(lp.width, lp.height));
        wrapper.addView(view, new FrameLayout.LayoutParams(lp.width, lp.height));
        return wrapper;
    }
}
