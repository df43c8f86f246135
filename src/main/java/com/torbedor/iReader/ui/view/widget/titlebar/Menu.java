/*
 * Base for title-bar menu items that holds margins, paddings, a click listener, a weakly held
 * Context and the lazily created view of type T. Each subclass decides in getMenuView() how that
 * view is built, and the Context must be set with setContextRef() before that.
 */
package com.torbedor.iReader.ui.view.widget.titlebar;

import android.support.v7.widget.Toolbar;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.tools.Util;

import java.lang.ref.WeakReference;

public abstract class Menu<T extends View> {
    public static final int DEFAULT_MARGIN = 3;
    public static final int DEFAULT_PADDING = 13;
    /**
     * Held weakly so a menu does not keep its Context alive, and subclasses drop their view once
     * the Context is gone.
     */
    protected WeakReference<Context> mContextRef;
    protected int mLeftMargin;
    protected int mRightMargin;
    protected int mTopMargin;
    protected int mBottomMargin;

    protected int mPaddingLeft;
    protected int mPaddingRight;
    protected int mPaddingTop;
    protected int mPaddingBottom;

    protected T mView;
    protected OnMenuItemListener mOnMenuItemListener;

    public Menu() {

    }

    public Menu(OnMenuItemListener onMenuItemListener, int leftMargin, int rightMargin) {
        this(onMenuItemListener, leftMargin, 0, rightMargin, 0);
    }

    public Menu(OnMenuItemListener onMenuItemListener, int leftMargin, int topMargin, int rightMargin, int bottomMargin) {
        mOnMenuItemListener = onMenuItemListener;
        mLeftMargin = leftMargin;
        mRightMargin = rightMargin;
        mTopMargin = topMargin;
        mBottomMargin = bottomMargin;
    }

    public void setContextRef(Context context) {
        mContextRef = new WeakReference<Context>(context);
    }

    public abstract T getMenuView();

    public int getLeftMargin() {
        return mLeftMargin;
    }

    public int getRightMargin() {
        return mRightMargin;
    }

    public int getTopMargin() {
        return mTopMargin;
    }

    public int getBottomMargin() {
        return mBottomMargin;
    }

    /**
     * This is true only when all four paddings are non-zero. A TextMenu with the default top and
     * bottom padding of 0 therefore reports false.
     */
    public boolean hasPadding() {
        return mPaddingLeft != 0 && mPaddingTop != 0 && mPaddingRight != 0 && mPaddingBottom != 0;
    }

    public static void resetMenuRightMargin(View view) {
        if (view != null) {
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            if (Toolbar.LayoutParams.class.isInstance(layoutParams)) {
                Toolbar.LayoutParams params = (Toolbar.LayoutParams) layoutParams;
                // The margin is only ever raised. With a minimum of 9 pixels, a margin of 0
                // becomes 9 while 20 stays 20. Null views and views whose params are not
                // Toolbar.LayoutParams are left untouched.
                params.rightMargin = Math.max(params.rightMargin, Util.dipToPixel(APP.getAppContext(), Menu.DEFAULT_MARGIN));
                view.setLayoutParams(params);
            }
        }
    }

    public interface OnMenuItemListener {
        void onMenuItemClick(View v);
    }
}
