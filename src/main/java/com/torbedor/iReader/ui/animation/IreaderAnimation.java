/*
 * Runs a frame-driven animation with no timer of its own. After start(), the owning View calls
 * onCallDraw from each draw. It reads the uptime clock and turns the time since the first drawn
 * frame into a 0–1 fraction. The fraction goes through the interpolator to applyTransformation,
 * and the next frame is posted until the fraction reaches 1. Subclasses supply initialize and
 * applyTransformation, while start, cancel and onCallDraw share mStarted, mEnded and mStartTime.
 */
package com.torbedor.iReader.ui.animation;

import android.os.SystemClock;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

/**
 * 由View绘制驱动的动画：View每次onDraw调用onCallDraw，按经过的时间算出进度，
 * 未结束时请求下一帧
 */
public class IreaderAnimation {

    private long mDuration;
    /**
     * -1 means the clock has not started; onCallDraw sets it on the first frame drawn after start,
     * so time spent before that first draw is not counted.
     */
    private long mStartTime = -1;
    private boolean mStarted;
    private boolean mEnded;
    private Interpolator mInterpolator = new LinearInterpolator();

    public void setDuration(long duration) {
        mDuration = duration;
    }

    public long getDuration() {
        return mDuration;
    }

    public void setInterpolator(Interpolator interpolator) {
        mInterpolator = interpolator;
    }

    /** 开始前调用一次 */
    public void initialize() {
    }

    /** 每帧的进度（已插值，0到1） */
    protected void applyTransformation(float interpolatedTime) {
    }

    public void start() {
        // Cleared so a restarted animation measures from its next drawn frame, not from the
        // earlier run.
        mStartTime = -1;
        mStarted = true;
        mEnded = false;
        initialize();
    }

    public void cancel() {
        mStarted = false;
        mEnded = true;
    }

    public boolean hasStarted() {
        return mStarted;
    }

    public boolean hasEnded() {
        return mEnded;
    }

    public void onCallDraw(View view) {
        if (!mStarted || mEnded) {
            return;
        }
        long now = SystemClock.uptimeMillis();
        if (mStartTime < 0) {
            mStartTime = now;
        }
        // Fraction of the duration elapsed, clamped to 1; a duration of zero or less jumps
        // straight to the final frame. For example, 150 ms into a 300 ms animation gives 0.5.
        float normalized = mDuration <= 0 ? 1f : Math.min(1f, (now - mStartTime) / (float) mDuration);
        applyTransformation(mInterpolator.getInterpolation(normalized));
        // The final frame ends the animation and requests no further redraw; otherwise a redraw is
        // posted so this method runs again on the next frame.
        if (normalized >= 1f) {
            mEnded = true;
            mStarted = false;
        } else if (view != null) {
            view.postInvalidateOnAnimation();
        }
    }
}
