/*
 * An ImageView that shows a circular progress drawable and ties its spinning to the view. The
 * spinner starts when the view is attached while visible or is made visible, and stops when the
 * view is hidden or detached. setProgressColor changes the arc color.
 */
package com.torbedor.iReader.ui.extension.view;

import android.content.Context;
import android.support.v4.widget.CircularProgressDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 转圈的加载进度View，可设颜色
 */
public class MaterialProgressBar extends ImageView {

    private final CircularProgressDrawable mDrawable;

    public MaterialProgressBar(Context context) {
        this(context, null);
    }

    public MaterialProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MaterialProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mDrawable = new CircularProgressDrawable(context);
        // DEFAULT picks the library's standard size preset.
        mDrawable.setStyle(CircularProgressDrawable.DEFAULT);
        setImageDrawable(mDrawable);
    }

    public void setProgressColor(int color) {
        mDrawable.setColorSchemeColors(color);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Spins on attach only if already visible, so a hidden bar does not animate.
        if (getVisibility() == VISIBLE) {
            mDrawable.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stopping before the super call halts the drawable's animation once the view leaves the
        // window.
        mDrawable.stop();
        super.onDetachedFromWindow();
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Any value other than VISIBLE, INVISIBLE or GONE alike, stops the spinner.
        if (visibility == VISIBLE) {
            mDrawable.start();
        } else {
            mDrawable.stop();
        }
    }
}
