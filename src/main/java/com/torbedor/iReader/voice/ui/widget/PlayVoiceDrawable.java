/*
 * Draws a voice cover icon and, while playing, five white rounded bars whose heights swing on a
 * sine wave. onBoundsChange lays out each bar's horizontal position, base height and vertical
 * centre from the bounds. A repeating ValueAnimator recomputes every bar's rectangle each frame
 * and invalidates the host view. draw paints the background bitmap, then the bars if animating.
 * startAnim and endAnim switch mIsAnim and the animator together, and draw reads mRectBounds, so
 * bounds must be set before the first draw.
 */
package com.torbedor.iReader.voice.ui.widget;

import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.cache.VolleyLoader;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class PlayVoiceDrawable extends Drawable {
    /**
     * True from startAnim until endAnim; it picks the background bitmap, gates bar drawing and
     * stops frame updates from changing the rectangles.
     */
    private boolean mIsAnim;
    // 渲染矩形,判断是否绘画
    private Rect mRectBounds;
    /**
     * Held weakly so the drawable does not keep the view alive; every use checks that the referent
     * still exists.
     */
    private WeakReference<View> mViewRef;
    private Paint mPaintPlaying;
    private float mInterpolatedTime = 0;
    private float mPlayingLineWidth = 0;
    private int mAmplitude = 0;
    private List<PlayingLine> mLineList;
    private Bitmap mBpCoverBg;
    private Bitmap mBpCoverVoice;

    private ValueAnimator mAnimation;

    public PlayVoiceDrawable(View view, float interpolatedTime) {

        mViewRef = new WeakReference<View>(view);

        mPaintPlaying = new Paint();
        mPaintPlaying.setAntiAlias(true);
        mPaintPlaying.setStyle(Paint.Style.FILL);
        mPaintPlaying.setColor(Color.WHITE);

        mLineList = new ArrayList<PlayingLine>();
        for (int i = 0; i < 5; i++) {
            PlayingLine line = new PlayingLine();
            line.drawRect = new RectF();
            // A random whole number of radians from 0 to 6, so each bar starts at its own point of
            // the sine wave.
            line.phase = (int) (Math.random() * Math.PI * 2);
            mLineList.add(line);
        }
        mBpCoverBg = VolleyLoader.getInstance().get(view.getContext(), R.drawable.cover_voice_bg);
        mBpCoverVoice = VolleyLoader.getInstance().get(view.getContext(), R.drawable.cover_voice);

        // With a linear 0 to 1 sweep every 500 ms, each bar runs one full sine period per cycle,
        // and restarting at 0 joins smoothly because sin repeats every 2π.
        mAnimation = ValueAnimator.ofFloat(0.0f, 1.0f);
        mAnimation.setInterpolator(new LinearInterpolator());
        mAnimation.setRepeatCount(-1);
        mAnimation.setRepeatMode(ValueAnimator.RESTART);
        mAnimation.setDuration(500);
        mAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (mIsAnim) {
                    mInterpolatedTime = (Float) animation.getAnimatedValue();
                    for (int i = 0; i < mLineList.size(); i++) {
                        PlayingLine line = mLineList.get(i);
                        int extend = getSinY((float) (mInterpolatedTime * 2 * Math.PI), (int)line.phase);
                        // Bar height is initY + extend, centred on ry; for initY 40, extend 16 and
                        // ry 50 the int half-height is 28, giving top 22 and bottom 78.
                        line.drawRect.set(line.positionX - mPlayingLineWidth / 2, line.ry -  (line.initY + extend) / 2, line.positionX + mPlayingLineWidth / 2, line.ry + (line.initY + extend) / 2);
                    }
                    if (mViewRef != null && mViewRef.get() != null) {
                        mViewRef.get().invalidate();
                    }
                }
            }
        });

    }

    @Override
    protected void onBoundsChange(Rect rect) {
        super.onBoundsChange(rect);
        int width = rect.right - rect.left;
        int height = rect.bottom - rect.top;
        mRectBounds = new Rect(0, 0, width, height);

        // The int fields are scaled by truncation; for 100x100 bounds width and height become 80,
        // bar width 5 and amplitude 16.
        width *= 0.8f;
        height *= 0.8f;

        mPlayingLineWidth = width / 16;
        mAmplitude = height / 5;

        // Bar positions are left unchanged for an empty size, though bar width and amplitude have
        // already been recomputed above.
        if (width <= 0 || height <= 0) {
            return;
        }
        // For width 80 in 100 bounds, per is 13 and x starts at 10, putting bars at 23, 36, 49, 62
        // and 75.
        int per = width / 6;
        int x = mRectBounds.centerX() - width / 2;
        for (int i = 0; i < mLineList.size(); i++) {
            x += per;
            PlayingLine line = mLineList.get(i);
            line.initY = getInitY(i, height);
            line.positionX = x;

            line.rx = x;
            // vertical center of the full bounds
            line.ry = mRectBounds.height() / 2;
        }
    }

    /**
     * Gives a symmetric profile with the middle bar tallest: for cb 80 the heights are 24, 40, 56,
     * 40, 24; an index outside 0 to 4 gives 0.
     */
    private int getInitY(int i, int cb){
        int initY =0;
        switch (i){
            case 0:
                initY = (int) (cb * 0.3);
                break;
            case 1:
                initY = cb/2;
                break;
            case 2:
                initY = (int) (cb * 0.7);
                break;
            case 3:
                initY = cb/2;
                break;
            case 4:
                initY = (int) (cb * 0.3);
                break;
        }

        return initY;
    }

    @Override
    public void draw(Canvas canvas) {
        // Nothing is drawn when the view has been collected, is not visible, or the bounds have
        // zero height.
        if (mViewRef != null && mViewRef.get() != null && mViewRef.get().getVisibility() == View.VISIBLE && mRectBounds.height() != 0) {

            drawBg(canvas, mIsAnim);

            if (mIsAnim) {
                drawPlaying(canvas);
            }
        }
    }

    private void drawBg(Canvas canvas, boolean isPlay) {
        // The bitmap is stretched to fill mRectBounds.
        Bitmap bp = isPlay ? mBpCoverBg : mBpCoverVoice;
        canvas.drawBitmap(bp, null, mRectBounds, null);
    }

    private void drawPlaying(Canvas canvas) {
        for (int i = 0; i < mLineList.size(); i++) {
            PlayingLine line = mLineList.get(i);
            // The corner radii come from the line's rx and ry fields.
            canvas.drawRoundRect(line.drawRect, line.rx, line.ry, mPaintPlaying);
        }
    }

    public void startAnim() {
        if (mViewRef == null || mViewRef.get() == null) {
            return;
        }
        // The flag check keeps a second call from restarting an animator that is already running.
        if (!mIsAnim) {
            mIsAnim = true;
            mAnimation.start();
        }
    }

    public void endAnim() {
        if (mViewRef == null || mViewRef.get() == null) {
            return;
        }
        mIsAnim = false;
        mAnimation.cancel();
    }

    @Override
    public void setAlpha(int i) {

    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        return 0;
    }

    private class PlayingLine {
        private RectF drawRect;
        private float phase;
        private int initY;
        private float positionX;
        private float rx;
        private float ry;
    }

    private class TrendsAnimation extends Animation {
        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            super.applyTransformation(interpolatedTime, t);
            if (mIsAnim) {
                mInterpolatedTime = interpolatedTime;
                for (int i = 0; i < mLineList.size(); i++) {
                    PlayingLine line = mLineList.get(i);
                    int extend = getSinY((float) (mInterpolatedTime * 2 * Math.PI), (int) line.phase);
                    line.drawRect.set(line.positionX - mPlayingLineWidth / 2, line.ry -  (line.initY + extend) / 2, line.positionX + mPlayingLineWidth / 2, line.ry + (line.initY + extend) / 2);
                }
                if (mViewRef != null && mViewRef.get() != null) {
                    mViewRef.get().invalidate();
                }
            }
        }

        @Override
        public void initialize(int width, int height, int parentWidth, int parentHeight) {
            super.initialize(width, height, parentWidth, parentHeight);
        }
    }

    /**
     * The sine is scaled by mAmplitude and truncated toward zero, so the result lies between
     * -mAmplitude and mAmplitude.
     */
    private int getSinY(float i, int phase) {
        double y = mAmplitude * Math.sin(phase + i);
        return (int) y;
    }
}
