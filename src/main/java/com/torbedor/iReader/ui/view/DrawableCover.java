package com.torbedor.iReader.ui.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * A book cover: the default picture until the cover bitmap is there, then the cover, faded in when
 * it arrives from the network. Both are drawn scaled to the bounds.
 */
public class DrawableCover extends Drawable {

    private static final long FADE_DURATION = 300;

    /** The file the cover is loaded from; a late answer for another path is dropped by the caller. */
    public String mCoverPath;

    private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
    private Bitmap mDefaultBitmap;
    private Bitmap mCover;
    private float mCoverAlpha = 1f;
    private ValueAnimator mAnimator;
    private int mAlpha = 255;

    /**
     * name: the cover's title (unused while a picture is there); style: -1 for the plain cover.
     */
    public DrawableCover(Context context, String name, Bitmap defaultBitmap, Bitmap cover, int style) {
        mDefaultBitmap = defaultBitmap;
        mCover = usable(cover) ? cover : null;
    }

    private static boolean usable(Bitmap bitmap) {
        return bitmap != null && !bitmap.isRecycled();
    }

    public void resetDefaultBitmap(Bitmap defaultBitmap) {
        mDefaultBitmap = defaultBitmap;
        mCover = null;
        invalidateSelf();
    }

    public void setCover(Bitmap cover) {
        cancelAnim();
        mCover = usable(cover) ? cover : null;
        mCoverAlpha = 1f;
        invalidateSelf();
    }

    /** Drops the cover shown so far; the next setCoverAnim fades in over the default picture. */
    public void resetAnim(View view) {
        cancelAnim();
        mCover = null;
        mCoverAlpha = 0f;
        invalidateSelf();
    }

    public void setCoverAnim(Bitmap cover, final View view) {
        cancelAnim();
        mCover = usable(cover) ? cover : null;
        mCoverAlpha = 0f;
        mAnimator = ValueAnimator.ofFloat(0f, 1f);
        mAnimator.setDuration(FADE_DURATION);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mCoverAlpha = (Float) animation.getAnimatedValue();
                invalidateSelf();
                if (view != null) {
                    view.invalidate();
                }
            }
        });
        mAnimator.start();
    }

    public void detachFromWindow() {
        if (mAnimator != null && mAnimator.isRunning()) {
            mAnimator.end();
        }
        mAnimator = null;
    }

    private void cancelAnim() {
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
        }
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        boolean coverOpaque = mCover != null && mCoverAlpha >= 1f;
        if (!coverOpaque && usable(mDefaultBitmap)) {
            mPaint.setAlpha(mAlpha);
            canvas.drawBitmap(mDefaultBitmap, null, bounds, mPaint);
        }
        if (usable(mCover)) {
            mPaint.setAlpha((int) (mAlpha * mCoverAlpha));
            canvas.drawBitmap(mCover, null, bounds, mPaint);
        }
    }

    @Override
    public int getIntrinsicWidth() {
        Bitmap b = usable(mCover) ? mCover : mDefaultBitmap;
        return usable(b) ? b.getWidth() : -1;
    }

    @Override
    public int getIntrinsicHeight() {
        Bitmap b = usable(mCover) ? mCover : mDefaultBitmap;
        return usable(b) ? b.getHeight() : -1;
    }

    @Override
    public void setAlpha(int alpha) {
        mAlpha = alpha;
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
