/*
 * Radar shown during the network diagnosis. onDraw always draws the ring, and until finish it also
 * fills a disc with a sweep gradient turned by mDegree. startAnimation posts mFrame, which adds to
 * mDegree, redraws and posts itself again while mRunning holds. stopAnimation clears that flag and
 * drops any queued frame, and finish stops the loop and fixes the ring's end color. Detaching also
 * stops the loop, so no frame stays queued on a view that has gone.
 */
package com.torbedor.iReader.ui.view.networkDiagnose;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;

/**
 * The radar of the network diagnosis: a sweep that turns while the checks run, then a full ring in
 * green (all passed) or red (something failed).
 */
public class ShaderRotateView extends View {

    private static final int COLOR_RUNNING = 0xFF3BA0F5;
    private static final int COLOR_SUCCESS = 0xFF35C66B;
    private static final int COLOR_FAIL = 0xFFF05050;
    private static final long FRAME_DELAY = 16;
    private static final float DEGREE_PER_FRAME = 6f;

    private final Paint mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mSweepPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float mDegree;
    private boolean mRunning;
    private boolean mFinished;
    private boolean mSuccess;

    private final Runnable mFrame = new Runnable() {
        @Override
        public void run() {
            if (mRunning) {
                // 6 degrees every 16 ms makes one turn in 60 frames, about 0.96 s; the modulo
                // keeps the angle in [0, 360).
                mDegree = (mDegree + DEGREE_PER_FRAME) % 360;
                invalidate();
                postDelayed(this, FRAME_DELAY);
            }
        }
    };

    public ShaderRotateView(Context context) {
        this(context, null);
    }

    public ShaderRotateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRingPaint.setStyle(Paint.Style.STROKE);
        mRingPaint.setStrokeWidth(getResources().getDisplayMetrics().density * 2);
        mSweepPaint.setStyle(Paint.Style.FILL);
    }

    public void startAnimation() {
        // Clearing mFinished brings back the running color after a finish. The mRunning guard
        // stops a second call from posting a second loop, which would double the speed.
        mFinished = false;
        if (!mRunning) {
            mRunning = true;
            post(mFrame);
        }
    }

    public void stopAnimation() {
        mRunning = false;
        // Without removeCallbacks a frame already queued would still run once; it would not turn
        // the sweep, because mRunning is false, but it is dropped anyway.
        removeCallbacks(mFrame);
    }

    public void finish(boolean success) {
        stopAnimation();
        mFinished = true;
        mSuccess = success;
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        stopAnimation();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The radius is inset by the stroke width so the ring stays inside the view. For example,
        // a 100x60 px view at density 2 has a 4 px stroke and a radius of min(50, 30) - 4 = 26.
        float radius = Math.min(cx, cy) - mRingPaint.getStrokeWidth();
        // When the view is unmeasured or too small, the radius is zero or less and nothing is
        // drawn.
        if (radius <= 0) {
            return;
        }
        int color = mFinished ? (mSuccess ? COLOR_SUCCESS : COLOR_FAIL) : COLOR_RUNNING;
        mRingPaint.setColor(color);
        canvas.drawCircle(cx, cy, radius, mRingPaint);
        if (!mFinished) {
            // The gradient is built on each draw around the current centre and runs from
            // transparent to the ring color, so the sweep fades in around the turn.
            mSweepPaint.setShader(new SweepGradient(cx, cy, Color.TRANSPARENT, color));
            canvas.save();
            // save and restore keep the rotation on the sweep disc only.
            canvas.rotate(mDegree, cx, cy);
            canvas.drawCircle(cx, cy, radius, mSweepPaint);
            canvas.restore();
        }
    }
}
