/*
 * An ImageView that, when it has no drawable, draws a filled square in the dot colour centred
 * within its padding and sized to the smaller padded side.
 */
package com.torbedor.iReader.View.box;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * 目录条目前的小方点
 */
public class RectImageView extends AppCompatImageView {

    /**
     * Starts with Paint's default black until setDotColor is called.
     */
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RectImageView(Context context) {
        super(context);
    }

    public RectImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RectImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setDotColor(int color) {
        mPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (getDrawable() == null) {
            int w = getWidth() - getPaddingLeft() - getPaddingRight();
            int h = getHeight() - getPaddingTop() - getPaddingBottom();
            // The square is sized to the smaller padded side and centred. For example, a 30x20
            // content area gives a 20 px square starting 5 px in from the left padding and flush
            // with the top padding.
            int size = Math.min(w, h);
            int left = getPaddingLeft() + (w - size) / 2;
            int top = getPaddingTop() + (h - size) / 2;
            canvas.drawRect(left, top, left + size, top + size, mPaint);
        }
    }
}
