/*
 * Base for drawables that paint themselves: it stores alpha and the color filter for a subclass's
 * draw to read, and asks for a redraw after each change.
 */
package com.torbedor.iReader.ui.extension.pop.item;

import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

/**
 * 自绘Drawable的基类，子类只实现draw
 */
public abstract class AbsDrawAble extends Drawable {

    /**
     * Starts fully opaque, in the 0–255 range that setAlpha receives.
     */
    protected int mAlpha = 255;
    protected ColorFilter mColorFilter;

    @Override
    public void setAlpha(int alpha) {
        mAlpha = alpha;
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mColorFilter = colorFilter;
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Reported as translucent whatever mAlpha is, so this drawable is never treated as opaque.
        return PixelFormat.TRANSLUCENT;
    }
}
