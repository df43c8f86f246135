/*
 * Page dots for a ViewPager: one dot per adapter page, with the selected page in the fill color.
 * setViewPager registers the view as the pager's page listener, and onPageSelected stores the new
 * page and redraws. The measured size comes from the radius and the page count, and the dots are
 * drawn only when there are two or more pages.
 */
package com.torbedor.iReader.ui.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * ViewPager的圆点页码
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {

    private ViewPager mViewPager;
    private int mCurrentPage;
    private float mRadius;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mFillColor = 0xFFE8554D;
    private int mPageColor = 0x33000000;

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The default radius is 3dp.
        mRadius = 3 * getResources().getDisplayMetrics().density;
    }

    public void setRadius(float radius) {
        mRadius = radius;
        requestLayout();
    }

    public void setColors(int fillColor, int pageColor) {
        mFillColor = fillColor;
        mPageColor = pageColor;
        invalidate();
    }

    public void setViewPager(ViewPager viewPager) {
        // The old pager is unregistered so its page changes no longer move these dots.
        if (mViewPager != null) {
            mViewPager.removeOnPageChangeListener(this);
        }
        mViewPager = viewPager;
        // The pager must not be null: a null throws here, after the old pager has been let go.
        mViewPager.addOnPageChangeListener(this);
        mCurrentPage = viewPager.getCurrentItem();
        requestLayout();
    }

    private int getCount() {
        // With no pager or no adapter there are 0 pages, which gives a width of padding only.
        return mViewPager == null || mViewPager.getAdapter() == null ? 0 : mViewPager.getAdapter().getCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getCount();
        // Dots are 2r wide with 2r gaps. For 3 pages and r = 6: 3*12 + 2*12 = 60 px plus padding.
        // Math.max keeps the gap term at zero for 0 pages.
        int width = (int) (count * mRadius * 2 + Math.max(0, count - 1) * mRadius * 2) + getPaddingLeft() + getPaddingRight();
        int height = (int) (mRadius * 2) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = getCount();
        // With one page the measured width still holds a dot, but nothing is drawn.
        if (count <= 1) {
            return;
        }
        float total = count * mRadius * 2 + (count - 1) * mRadius * 2;
        // The row is centred in the full width, padding ignored, and the first centre sits r past
        // the row's left edge. For width 100, total 60 and r 6: left = 20 + 6 = 26, so the centres
        // are 26, 50 and 74, each 4r apart.
        float left = (getWidth() - total) / 2 + mRadius;
        float cy = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            mPaint.setColor(i == mCurrentPage ? mFillColor : mPageColor);
            canvas.drawCircle(left + i * mRadius * 4, cy, mRadius, mPaint);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        mCurrentPage = position;
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
