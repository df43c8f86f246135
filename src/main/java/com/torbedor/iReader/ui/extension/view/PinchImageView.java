/*
 * A full-screen viewer that grows a book image from its place on the page until it fits the
 * screen. It then supports pinch, drag and double-tap, and on a single tap shrinks the image back
 * before telling the listener to close. All placement goes through mMatrix under the MATRIX scale
 * type. show and dismiss animate it between the start matrix (page position) and the fit matrix
 * (centred and fitted), while gestures post-multiply it. show runs once the view has both an image
 * and a width, triggered by setImageBitmap or onSizeChanged, so the position and scale setters
 * must be called before the bitmap is set.
 */
package com.torbedor.iReader.ui.extension.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * 书内图片大图：从书页上的位置放大到全屏，双指缩放、拖动，单击缩回原位置后关闭
 */
public class PinchImageView extends AppCompatImageView {

    /**
     * This class calls onImageViewShow when showing finishes and onImageViewDismiss when
     * dismissing finishes; it never calls the two share methods itself.
     */
    public interface onImageViewStateChangeListener {
        void onImageViewDismiss();

        void onImageViewShow();

        void onShareShow();

        void onShareHide();
    }

    /**
     * Length in milliseconds of both the grow and shrink animations.
     */
    private static final int ANIM_DURATION = 250;
    /**
     * Zoom cap relative to the fit scale: with a fit scale of 0.5, pinching stops at 2.0.
     */
    private static final float MAX_SCALE = 4f;

    private final Matrix mMatrix = new Matrix();
    private final ScaleGestureDetector mScaleDetector;
    private final GestureDetector mGestureDetector;
    private onImageViewStateChangeListener mListener;
    private Rect mImageViewRect;
    private Bitmap mBgBitmap;
    /**
     * Scale of the image on the page relative to its pixel size; the start matrix begins at this
     * scale.
     */
    private float mInitalScale = 1f;
    private float mStartX;
    private float mStartY;
    /**
     * When false, show and dismiss jump straight to the end state and call the listener at once.
     */
    private boolean mNeedAnimationOnShow = true;
    private boolean mIsFirstFix = true;
    /**
     * Set once show has run; it keeps onSizeChanged from showing again and lets setImageBitmap
     * swap a larger bitmap in place.
     */
    private boolean mShown;
    /**
     * Set by the first dismiss; after that, touches are swallowed and further dismiss calls return
     * at once.
     */
    private boolean mDismissing;
    /**
     * Only one matrix animation runs at a time; starting another cancels this one.
     */
    private ValueAnimator mAnimator;

    public PinchImageView(Context context) {
        this(context, null);
    }

    public PinchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Clamps the step so the scale stays within MAX_SCALE times fit. With fit 0.5,
                // current 1.8 and factor 1.5 the result would be 2.7, so the factor becomes 2.0 /
                // 1.8 ≈ 1.11. There is no lower limit.
                float scale = getCurrentScale();
                float factor = detector.getScaleFactor();
                float fit = getFitScale();
                if (scale * factor > fit * MAX_SCALE) {
                    factor = fit * MAX_SCALE / scale;
                }
                mMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                setImageMatrix(mMatrix);
                return true;
            }
        });
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Scroll distances are old position minus new, so they are negated to move the
                // image with the finger; panning is not bounded.
                mMatrix.postTranslate(-distanceX, -distanceY);
                setImageMatrix(mMatrix);
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                dismiss();
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                float fit = getFitScale();
                // Toggles between levels: above 1.5 times fit it returns to fit, otherwise it
                // zooms to twice fit around the tap. With fit 0.5 and current 0.5 the target is
                // 1.0 and the factor 2.0.
                float target = getCurrentScale() > fit * 1.5f ? fit : fit * 2;
                float factor = target / getCurrentScale();
                mMatrix.postScale(factor, factor, e.getX(), e.getY());
                // When returning to fit, the whole matrix is replaced, which also re-centres the
                // image and undoes any pan.
                if (target == fit) {
                    mMatrix.set(getFitMatrix());
                }
                setImageMatrix(mMatrix);
                return true;
            }
        });
    }

    public void setonImageViewStateChangeListener(onImageViewStateChangeListener listener) {
        mListener = listener;
    }

    /** 图片在书页上的位置 */
    public void setImageViewRect(Rect rect) {
        mImageViewRect = rect;
    }

    /** 图片下面的九宫格衬底 */
    public void setImageViewBgNinePath(Bitmap bitmap) {
        mBgBitmap = bitmap;
    }

    /** 图片在书页上相对原图的缩放 */
    public void setInitalScale(float scale) {
        mInitalScale = scale;
    }

    public void setStartingPosition(float x, float y) {
        mStartX = x;
        mStartY = y;
    }

    public void setisNeedAnimationOnShow(boolean need) {
        mNeedAnimationOnShow = need;
    }

    /**
     * @param firstFix true时下一次设置图片按书页位置起步并做放大动画；换大图时为false，保持当前缩放
     */
    public void setIsFirstFix(boolean firstFix) {
        mIsFirstFix = firstFix;
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        // Width of the old image, read before the super call replaces it.
        float oldWidth = getDrawable() == null ? 0 : getDrawable().getIntrinsicWidth();
        super.setImageBitmap(bm);
        if (bm == null) {
            return;
        }
        // Swapping a shown image for a higher-resolution one keeps its on-screen size. Pre-scaling
        // by old width over new width does this: 400 px to 1600 px gives a factor of 0.25 ahead of
        // the existing transform.
        if (!mIsFirstFix && oldWidth > 0 && mShown) {
            // 换成清晰的大图：保持显示大小不变
            float factor = oldWidth / bm.getWidth();
            mMatrix.preScale(factor, factor);
            setImageMatrix(mMatrix);
            return;
        }
        // Without a width the fit matrix cannot be computed yet; onSizeChanged calls show later
        // instead.
        if (getWidth() > 0) {
            show();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (!mShown && getDrawable() != null && w > 0) {
            show();
        }
    }

    /**
     * Places the image at mInitalScale at its page position. It uses the page rectangle's top-left
     * when one was set, otherwise it centres on the starting point. A 200 px wide image at scale
     * 0.5 with start x 300 gets left 250.
     */
    private Matrix getStartMatrix() {
        Matrix m = new Matrix();
        Drawable d = getDrawable();
        m.setScale(mInitalScale, mInitalScale);
        float left = mImageViewRect != null ? mImageViewRect.left : mStartX - d.getIntrinsicWidth() * mInitalScale / 2;
        float top = mImageViewRect != null ? mImageViewRect.top : mStartY - d.getIntrinsicHeight() * mInitalScale / 2;
        m.postTranslate(left, top);
        return m;
    }

    /**
     * Largest scale that fits the whole image inside the view while keeping its aspect ratio. It
     * is 1 when there is no image or no intrinsic size. A 1080 x 1920 view with a 540 x 1200 image
     * gives min(2.0, 1.6) = 1.6.
     */
    private float getFitScale() {
        Drawable d = getDrawable();
        if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
            return 1f;
        }
        return Math.min(getWidth() / (float) d.getIntrinsicWidth(), getHeight() / (float) d.getIntrinsicHeight());
    }

    /**
     * Fit scale plus centring on both axes. In the example above, the height fills all 1920 px and
     * the 864 px wide image gets 108 px on each side.
     */
    private Matrix getFitMatrix() {
        Drawable d = getDrawable();
        float scale = getFitScale();
        Matrix m = new Matrix();
        m.setScale(scale, scale);
        m.postTranslate((getWidth() - d.getIntrinsicWidth() * scale) / 2, (getHeight() - d.getIntrinsicHeight() * scale) / 2);
        return m;
    }

    /**
     * Reads only the x scale entry, which equals the zoom because nothing here adds rotation.
     */
    private float getCurrentScale() {
        float[] values = new float[9];
        mMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    private void show() {
        // Set before animating so a size change during the animation does not start show a second
        // time.
        mShown = true;
        if (mNeedAnimationOnShow) {
            animateMatrix(getStartMatrix(), getFitMatrix(), new Runnable() {
                @Override
                public void run() {
                    if (mListener != null) {
                        mListener.onImageViewShow();
                    }
                }
            });
        } else {
            mMatrix.set(getFitMatrix());
            setImageMatrix(mMatrix);
            if (mListener != null) {
                mListener.onImageViewShow();
            }
        }
    }

    /**
     * 缩回书页上的位置后回调关闭
     */
    public void dismiss() {
        if (mDismissing) {
            return;
        }
        mDismissing = true;
        Runnable end = new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onImageViewDismiss();
                }
            }
        };
        if (getDrawable() != null && mNeedAnimationOnShow) {
            // Animates from a copy of the current matrix, because mMatrix itself is overwritten on
            // every frame.
            animateMatrix(new Matrix(mMatrix), getStartMatrix(), end);
        } else {
            end.run();
        }
    }

    private void animateMatrix(final Matrix from, final Matrix to, final Runnable end) {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        // Each of the nine matrix entries is interpolated on its own, so a scale-and-translate
        // matrix moves linearly between both ends.
        final float[] a = new float[9];
        final float[] b = new float[9];
        final float[] v = new float[9];
        from.getValues(a);
        to.getValues(b);
        mAnimator = ValueAnimator.ofFloat(0f, 1f);
        mAnimator.setDuration(ANIM_DURATION);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float f = (Float) animation.getAnimatedValue();
                for (int i = 0; i < 9; i++) {
                    v[i] = a[i] + (b[i] - a[i]) * f;
                }
                mMatrix.setValues(v);
                setImageMatrix(mMatrix);
                // The end action runs on the frame where the fraction reaches 1; an animation
                // cancelled by a newer one does not get there.
                if (f >= 1f && end != null) {
                    end.run();
                }
            }
        });
        mAnimator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The background bitmap is stretched to the image's current on-screen rectangle, mapped
        // through the same matrix, and drawn first so it sits underneath.
        if (mBgBitmap != null && !mBgBitmap.isRecycled() && getDrawable() != null) {
            RectF rect = new RectF(0, 0, getDrawable().getIntrinsicWidth(), getDrawable().getIntrinsicHeight());
            mMatrix.mapRect(rect);
            canvas.drawBitmap(mBgBitmap, null, rect, null);
        }
        super.onDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While dismissing or with no image, touches are consumed but ignored.
        if (mDismissing || getDrawable() == null) {
            return true;
        }
        mScaleDetector.onTouchEvent(event);
        // Scroll and tap detection are skipped during a pinch so panning does not fight scaling.
        if (!mScaleDetector.isInProgress()) {
            mGestureDetector.onTouchEvent(event);
        }
        return true;
    }
}
