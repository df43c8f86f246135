package com.torbedor.iReader.ui.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

/**
 * ImageSpan with a gap on its left and right and a maximum size for its image. The gaps are added
 * to the width the span takes in the line; the image is drawn after the left gap.
 */
public class MarginImageSpan extends ImageSpan {

    protected int mMarginLeft;
    protected int mMarginRight;
    protected int mMaxsize;

    public MarginImageSpan(Drawable drawable, String source, int verticalAlignment) {
        super(drawable, source, verticalAlignment);
    }

    public void setMargin(int left, int right) {
        mMarginLeft = left;
        mMarginRight = right;
    }

    /**
     * Longer side allowed for the image; subclasses scale their drawable to it.
     */
    public void setMaxSize(int maxsize) {
        mMaxsize = maxsize;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        return mMarginLeft + super.getSize(paint, text, start, end, fm) + mMarginRight;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        super.draw(canvas, text, start, end, x + mMarginLeft, top, y, bottom, paint);
    }
}
