/*
 * Draws three vertical bars in the theme's font colour, centred in a 24 dp default size; the view
 * starts hidden. startAnim runs an endless 800 ms linear animator whose value becomes the phase,
 * and onDraw turns the phase into bar heights spaced a third of a cycle apart. When no animation
 * runs, the bars keep fixed heights of 40%, 70% and 100%. endAnim and detaching from the window
 * cancel the animator and reset the phase. The click listener is only stored and returned here.
 */
package com.torbedor.iReader.ui.view.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.torbedor.iReader.theme.loader.ThemeManager;
import com.torbedor.read.iReader.plugin.R;

/**
 * 标题栏上的“正在播放”入口：几根跳动的竖条，播放时动，暂停时静止
 */
public class PlayTrendsView extends View {

    /** 点击时由入口先交给页面处理 */
    public interface IEventListener {
        void onClick();
    }

    private static final int BAR_COUNT = 3;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator mAnimator;
    private float mPhase;
    private IEventListener mEventListener;

    public PlayTrendsView(Context context) {
        this(context, null);
    }

    public PlayTrendsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        updateThemeColor();
        setVisibility(GONE);
    }

    public void setEventListener(IEventListener listener) {
        mEventListener = listener;
    }

    public IEventListener getEventListener() {
        return mEventListener;
    }

    public void setVisible() {
        setVisibility(VISIBLE);
    }

    public void updateThemeColor() {
        mPaint.setColor(ThemeManager.getInstance().getColor(R.color.theme_color_font));
        invalidate();
    }

    public void startAnim() {
        // A running animator is kept, so repeated calls do not stack animators.
        if (mAnimator != null && mAnimator.isRunning()) {
            return;
        }
        mAnimator = ValueAnimator.ofFloat(0f, 1f);
        mAnimator.setDuration(800);
        mAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mAnimator.setInterpolator(new LinearInterpolator());
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mPhase = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        mAnimator.start();
    }

    public void endAnim() {
        if (mAnimator != null) {
            // Clearing mAnimator makes isAnimating false, so the next draw uses the static
            // heights.
            mAnimator.cancel();
            mAnimator = null;
        }
        mPhase = 0;
        invalidate();
    }

    public boolean isAnimating() {
        return mAnimator != null && mAnimator.isRunning();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) (24 * getResources().getDisplayMetrics().density);
        // resolveSize honours an exact or at-most size from the parent; otherwise the view is 24
        // dp.
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float density = getResources().getDisplayMetrics().density;
        float barWidth = 3 * density;
        float gap = 2 * density;
        float maxHeight = 14 * density;
        float totalWidth = BAR_COUNT * barWidth + (BAR_COUNT - 1) * gap;
        // left and bottom centre a block of bars 3·3 + 2·2 = 13 dp wide and at most 14 dp tall.
        float left = (getWidth() - totalWidth) / 2;
        float bottom = (getHeight() + maxHeight) / 2;
        for (int i = 0; i < BAR_COUNT; i++) {
            // Each bar lags by i/3 of a cycle; at phase 0.5, bar 1 gets t = 0.8333.
            float t = (mPhase + i / (float) BAR_COUNT) % 1f;
            // The animated height follows a triangle wave from 100% at t = 0 or 1 down to 30% at t
            // = 0.5; t = 0.8333 gives 0.3 + 0.7·0.6667 ≈ 77% of the maximum.
            float h = isAnimating() ? maxHeight * (0.3f + 0.7f * Math.abs(1 - 2 * t)) : maxHeight * (0.4f + 0.3f * i);
            float x = left + i * (barWidth + gap);
            canvas.drawRect(x, bottom - h, x + barWidth, bottom, mPaint);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the endless animator so it no longer invalidates a detached view.
        endAnim();
    }
}
