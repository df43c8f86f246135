/*
 * An invisible, zero-size view that, while attached, hears every global layout of its window and
 * compares the visible display frame with the root view's height to decide whether the soft
 * keyboard is up. It reports only changes, calling show with the covered height or hide, and keeps
 * the last state for isKeyboardShown.
 */
package com.torbedor.iReader.ui.view.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * 监听输入法弹出和收起：窗口可见区域底部被遮住超过屏幕高度的1/5时认为输入法弹出
 */
public class ViewSoftKeyboard extends View implements ViewTreeObserver.OnGlobalLayoutListener {

    public interface IUIListener {
        void show(int keyboardHeight);

        void hide();
    }

    private IUIListener mListener;
    private boolean mShown;
    private final Rect mRect = new Rect();

    public ViewSoftKeyboard(Context context) {
        this(context, null);
    }

    public ViewSoftKeyboard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setUiListener(IUIListener listener) {
        mListener = listener;
    }

    public boolean isKeyboardShown() {
        return mShown;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes no room in the layout.
        setMeasuredDimension(0, 0);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registered on attach and removed on detach, so the observer holds the view only while it
        // is in a window.
        getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }

    @Override
    public void onGlobalLayout() {
        View root = getRootView();
        root.getWindowVisibleDisplayFrame(mRect);
        int screenHeight = root.getHeight();
        // With a root height of 2000 and a visible bottom of 1200, 800 px is covered, which is
        // more than 400, so the keyboard counts as shown with a height of 800.
        int keyboardHeight = screenHeight - mRect.bottom;
        // A root height of 0 before layout counts as hidden, and a covered strip of a fifth of the
        // height or less does not count.
        boolean shown = screenHeight > 0 && keyboardHeight > screenHeight / 5;
        if (shown != mShown) {
            mShown = shown;
            if (mListener != null) {
                if (shown) {
                    mListener.show(keyboardHeight);
                } else {
                    mListener.hide();
                }
            }
        }
    }
}
