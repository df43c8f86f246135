/*
 * Draws a 2 dp ring that fills clockwise from the top in proportion to a rate from 0 to 1. The
 * view only draws; the caller decides what the rate means and when to act on it.
 */
package com.torbedor.iReader.ui.extension.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 阅读页下拉关书的提示圈：随下拉比例画出圆弧，满一圈时松手即关书
 */
public class ReadCloseAnimView extends View {

    private float mRate;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();

    public ReadCloseAnimView(Context context) {
        this(context, null);
    }

    public ReadCloseAnimView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        mPaint.setColor(0xFF999999);
    }

    public void setColor(int color) {
        mPaint.setColor(color);
        invalidate();
    }

    /**
     * @param rate 0到1，超出范围按边界算
     */
    public void setRate(float rate) {
        // For example, 1.4 draws a full ring and -0.2 draws nothing.
        mRate = Math.max(0f, Math.min(1f, rate));
        invalidate();
    }

    public float getRate() {
        return mRate;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Insetting by the stroke width keeps the stroke, which is centred on the arc's path,
        // inside the view.
        float inset = mPaint.getStrokeWidth();
        mRect.set(inset, inset, getWidth() - inset, getHeight() - inset);
        // -90 degrees is twelve o'clock; a rate of 0.25 sweeps 90 degrees to three o'clock.
        canvas.drawArc(mRect, -90, 360 * mRate, false, mPaint);
    }
}
