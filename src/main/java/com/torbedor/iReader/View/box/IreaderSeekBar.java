/*
 * A SeekBar that can refuse drags not started on the thumb, can draw an extra drawable behind the
 * progress track, and can draw evenly spaced scale dots over the bar. onTouchEvent decides on
 * ACTION_DOWN whether a gesture may drag, and mDragging carries that decision through the rest of
 * the gesture. onDraw paints in a fixed order: the background drawable first, then the stock bar,
 * then the dots.
 */
package com.torbedor.iReader.View.box;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * 阅读设置的拖动条：可只允许从滑块开始拖动，可画刻度，进度下面可另画一层背景
 */
public class IreaderSeekBar extends SeekBar {

    private boolean mIsJustDownThumb;
    /**
     * True while the current gesture began near the thumb; set on ACTION_DOWN and cleared on UP or
     * CANCEL.
     */
    private boolean mDragging;
    private Drawable mBackgroundDrawable;
    /**
     * 1 means no dots; onDraw draws dots only when this is above 1.
     */
    private int mScaleNum = 1;
    private final Paint mScalePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public IreaderSeekBar(Context context) {
        super(context);
        init();
    }

    public IreaderSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public IreaderSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Dot colour is black at 0x33 alpha.
        mScalePaint.setColor(0x33000000);
    }

    /**
     * @param justDownThumb true时只有按在滑块上才能拖动
     */
    public void setIsJustDownThumb(boolean justDownThumb) {
        mIsJustDownThumb = justDownThumb;
    }

    public void setmBackgroundDrawable(Drawable drawable) {
        mBackgroundDrawable = drawable;
        invalidate();
    }

    /**
     * 刻度数，大于1时在轨道上画等分的刻度点
     */
    public void setScaleNum(int scaleNum) {
        mScaleNum = scaleNum;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mIsJustDownThumb) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                Drawable thumb = getThumb();
                if (thumb == null) {
                    return false;
                }
                // Copies the bounds so that offsetting below leaves the thumb drawable's own rect
                // untouched.
                Rect bounds = new Rect(thumb.getBounds());
                // Thumb bounds are relative to the padded track, so they are shifted into view
                // coordinates before being compared with the event's x and y.
                bounds.offset(getPaddingLeft() - getThumbOffset(), getPaddingTop());
                int slop = bounds.width();
                // Widens the hit area by one thumb width on each side and one thumb height above
                // and below. For example, a 20x20 thumb at x 100-120 accepts touches from x 80 to
                // 140.
                bounds.inset(-slop, -bounds.height());
                mDragging = bounds.contains((int) event.getX(), (int) event.getY());
                if (!mDragging) {
                    return false;
                }
            } else if (!mDragging) {
                return false;
            }
            // The flag is reset here, but this UP or CANCEL event itself still reaches super
            // below, so the stock bar ends its drag normally.
            if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                mDragging = false;
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        int left = getPaddingLeft();
        int right = getWidth() - getPaddingRight();
        if (mBackgroundDrawable != null) {
            Drawable progress = getProgressDrawable();
            // Without a progress drawable, the background fills the padded width and the full
            // height.
            Rect bounds = progress != null ? progress.getBounds() : new Rect(0, 0, right - left, getHeight());
            // Progress bounds are relative to the padded content area, which is why they are
            // offset by the left and top padding.
            mBackgroundDrawable.setBounds(left + bounds.left, getPaddingTop() + bounds.top, left + bounds.right, getPaddingTop() + bounds.bottom);
            mBackgroundDrawable.draw(canvas);
        }
        super.onDraw(canvas);
        if (mScaleNum > 1) {
            // Dots sit on the vertical centre of the whole view, not of the padded area.
            float cy = getHeight() / 2f;
            // The radius is 2 dp converted to pixels.
            float radius = getResources().getDisplayMetrics().density * 2;
            for (int i = 0; i <= mScaleNum; i++) {
                // Draws mScaleNum+1 dots including both ends. With scaleNum 4 and a 200 px track
                // starting at x 10, the dots fall at x 10, 60, 110, 160 and 210.
                float x = left + (right - left) * i / (float) mScaleNum;
                canvas.drawCircle(x, cy, radius, mScalePaint);
            }
        }
    }
}
