/*
 * Shows one bitmap that the user can drag, pinch-zoom and rotate inside a border rectangle, and
 * animates it between an outside start point and that rectangle's centre. Layout (onLayout,
 * setupCanvas) derives the fitting scale and the centre from the rect given to setBorderRect, and
 * the initial scale from the rect given to setImageViewRect, so both must be set before the first
 * layout. Touch handling and the inner animation only write the shared fields mXPosition,
 * mYPosition, mScaleAdjust and mRotation. onDraw reads those fields to transform the canvas, and
 * fades a black backdrop by scale. Animation ends and each draw report to the optional state
 * listener.
 */
package com.torbedor.iReader.uploadicon;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;
import android.widget.ImageView;

@SuppressLint("NewApi")
public class UploadIconImageView extends ImageView {

    /**
     * Callbacks fire only when a listener is set. onImageViewShow follows the end of a SHOW
     * animation or the first FIX. onImageViewDismiss follows a GONE animation. onShareShow and
     * onShareHide are sent on every onDraw, depending on whether the scale equals the starting
     * scale.
     */
    public interface onImageViewStateChangeListener {

        public void onImageViewShow();

        public void onImageViewDismiss();

        public void onShareHide();

        public void onShareShow();
    }

    /**
     * Does not move the View itself: applyTransformation writes the outer view's position, scale
     * and rotation fields and redraws. Before calling startAnimation, the caller must fill the
     * m*OnAnimation start and end fields and call setAnimationType.
     */
    public class ImageViewInBookAnimation extends Animation {

        public static final long SHOW_TYPE_DURATION_MILLIS = 300;

        public static final long FIX_TYPE_DURATION_MILLIS  = 300;

        public static final long GONE_TYPE_DURATION_MILLIS = 300;

        public static final int  SHOW_TYPE                 = 1;

        public static final int  FIX_TYPE                  = 2;

        public static final int  GONE_TYPE                 = 3;

        /**
         * Chooses both the duration and the action taken in onAnimationEnd.
         */
        private int              animationType             = SHOW_TYPE;

        private float            startRotation             = 0;

        private float            endRotation               = 0;

        @Override
        public void initialize(int width, int height, int parentWidth, int parentHeight) {
            // Runs when the view starts the animation, so the start rotation is whatever mRotation
            // is at that moment, replacing any value from setStartRotation. The end listener is
            // also replaced on each run.
            super.initialize(width, height, parentWidth, parentHeight);
            setInterpolator(new LinearInterpolator());

            startRotation = mRotation;

            setAnimationListener(new AnimationListener() {
                @Override
                public void onAnimationStart(Animation arg0) {

                }

                @Override
                public void onAnimationRepeat(Animation arg0) {

                }

                @Override
                public void onAnimationEnd(Animation arg0) {
                    // Detaches the animation so the framework stops applying it; the fields keep
                    // their last-frame values.
                    clearAnimation();
                    if (animationType == GONE_TYPE) {
                        if (viewStateChangeListener != null) {
                            viewStateChangeListener.onImageViewDismiss();
                        }
                    } else if (animationType == SHOW_TYPE) {
                        if (viewStateChangeListener != null) {
                            // The bitmap-change flag makes the next setupCanvas recompute the
                            // initial scale from mRect. It is only raised when a listener is set.
                            mIsBitmapChange = true;
                            viewStateChangeListener.onImageViewShow();
                        }
                    } else if (animationType == FIX_TYPE) {
                        // Only the first FIX to finish records the fixed size and notifies the
                        // listener; later FIX animations end here until setIsFirstFix(true)
                        // re-arms it.
                        if (!mIsFirstFix) {
                            return;
                        }
                        mIsFix = true;
                        int w = getImageWidth();
                        int h = getImageHeight();
                        // The scaled image size is kept so the next layout can restore this zoom
                        // through computeFixScale.
                        mFixWidth = (int) (mScaleAdjust * w);
                        mFixHeight = (int) (mScaleAdjust * h);
                        setIsFirstFix(false);
                        if (viewStateChangeListener != null) {
                            mIsBitmapChange = true;
                            viewStateChangeListener.onImageViewShow();
                        }

                    }
                }
            });
        }

        public void setStartRotation(float rotation) {
            startRotation = rotation;
        }

        public void setEndRotation(float rotation) {
            endRotation = rotation;
        }

        /**
         * All three types last 300 ms. An unknown type still gets the SHOW duration, but keeps its
         * own value, so onAnimationEnd matches no branch and only clears the animation.
         */
        public void setAnimationType(int type) {
            animationType = type;
            long duration = 0;
            switch (animationType) {
                case SHOW_TYPE:
                    duration = SHOW_TYPE_DURATION_MILLIS;
                    break;
                case FIX_TYPE:
                    duration = FIX_TYPE_DURATION_MILLIS;
                    break;
                case GONE_TYPE:
                    duration = GONE_TYPE_DURATION_MILLIS;
                    break;
                default:
                    duration = SHOW_TYPE_DURATION_MILLIS;
                    break;
            }
            setDuration(duration);
        }

        /**
         * After this the end rotation is 0. Unless setEndRotation is called before starting, the
         * image rotates back upright while it animates.
         */
        public void resetDate() {
            startRotation = 0;
            endRotation = 0;
            animationType = SHOW_TYPE;
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            // Plain linear interpolation. For example, a start x of 100 and an end x of 300 at
            // interpolatedTime 0.25 gives 150.
            float nowX = mXStartPositionOnAnimation
                    + ((mXEndPositionOnAnimation - mXStartPositionOnAnimation) * interpolatedTime);
            mXPosition = nowX;
            float nowY = mYStartPositionOnAnimation
                    + ((mYEndPositionOnAnimation - mYStartPositionOnAnimation) * interpolatedTime);
            mYPosition = nowY;
            float nowScale = mStartScaleOnAnimation
                    + ((mEndScaleOnAnimation - mStartScaleOnAnimation) * interpolatedTime);
            mScaleAdjust = nowScale;
            // Equal to start + (end - start) * t. For example, start 30 and end 0 at t = 0.5 gives
            // 15.
            float rotation = endRotation + (startRotation - endRotation)
                    * (1.0f - interpolatedTime);
            mRotation = rotation;
            redraw();
        }
    }

    /**
     * Touch modes. mode holds one of these values between events of a single gesture.
     */
    private final static int  NONE                            = 0;

    private final static int  DRAG                            = 1;

    private final static int  DRAG_GONE                       = 2;

    private final static int  ZOOM_AND_DRAG_ROTATE            = 3;

    /**
     * Largest zoom allowed when a pinch ends, as a multiple of mStartingScale.
     */
    float                     mMaxZoom                        = 4.0f;

    /**
     * Bit flags that can be combined, one per image edge, returned by the two bound checks.
     */
    private final static int  FLAG_LEFT_BOUND                 = 0x01;

    private final static int  FLAG_RIGHT_BOUND                = 0x02;

    private final static int  FLAG_TOP_BOUND                  = 0x08;

    private final static int  FLAG_BOTTOM_BOUND               = 0x10;

    /**
     * When true, onLayout plays the SHOW animation from the start point instead of placing the
     * image at once.
     */
    private boolean           isNeedAnimationOnShow           = false;

    private int               mode                            = NONE;

    /**
     * A single animation instance is reused for every show, fix and gone transition.
     */
    ImageViewInBookAnimation  mAnimation                      = new ImageViewInBookAnimation();

    /**
     * Reused buffer for getLocationInWindow, which fills it with the window x and y.
     */
    private int[]             location                        = new int[2];

    /**
     * Last move point, used to compute the per-event drag delta.
     */
    private PointF            mPtLastMove                     = new PointF();
    /**
     * Down point of the current gesture, used for the tap-distance test.
     */
    private PointF            mPtMouseDown                    = new PointF();

    /**
     * Previous positions of pointer 0 and pointer 1. They are refreshed on each two-finger move,
     * so rotation is applied in increments.
     */
    private PointF            pa                              = new PointF();
    private PointF            pb                              = new PointF();

    private boolean           mDragedOrZoomed                 = false;
    /**
     * Finger spacing at pointer-down. The pinch scale is ori_ratio * newDist / oldDist, where
     * ori_ratio is the scale captured at that same moment.
     */
    private float             oldDist;
    private float             ori_ratio                       = 1;

    /**
     * Point where the image appears from and returns to; it defaults to 0 until
     * setStartingPosition is called.
     */
    private Float             mStartX                         = 0f;
    private Float             mStartY                         = 0f;
    /**
     * Scale at which the image fits the border rect. A value of -1 means it has not been computed
     * yet.
     */
    private float             mStartingScale                  = -1f;
    /**
     * Start and end values that the animation interpolates between.
     */
    private float             mXStartPositionOnAnimation      = 0;
    private float             mXEndPositionOnAnimation        = 0;
    private float             mYStartPositionOnAnimation      = 0;
    private float             mYEndPositionOnAnimation        = 0;
    private float             mStartScaleOnAnimation          = 0;
    private float             mEndScaleOnAnimation            = 0;
    /**
     * Current drawing state: the canvas is translated to this point, then rotated, then scaled.
     */
    private float             mXPosition                      = 0;
    private float             mYPosition                      = 0;
    private float             mRotation                       = 0;
    private float             mScaleAdjust                    = 1;
    private BitmapDrawable    mDrawable;
    private onImageViewStateChangeListener viewStateChangeListener = null;
    private Rect              mRect;
    private NinePatch         mNinePath;
    /**
     * Whole-view rectangle that receives the black backdrop. It is rebuilt in onSizeChanged.
     */
    private Rect              mRect_1;
    private int               mWidth,mHeight;
    /**
     * True once setupCanvas has done its work for the current drawable and orientation; a new
     * bitmap, detaching or an orientation change clears it.
     */
    private boolean           mLayout                         = false;
    private Paint             mPaint;
    /**
     * mAlpha is applied to the drawable. mMaxAlpha caps the backdrop alpha and is restored to 255
     * on layout and reset.
     */
    private int               mAlpha                          = 255;
    private int               mDisplayHeight;
    private int               mDisplayWidth;
    /**
     * Set to -1 so that the first setupCanvas always sees an orientation change.
     */
    private int               mDeviceOrientation              = -1;
    private int               mMaxAlpha                       = 255;

    /**
     * Scale the image has at the start point: the SHOW animation begins here and the GONE
     * animation ends here.
     */
    private float             mInitalScale                    = 1;
    /**
     * Factor applied to the drag delta on an axis where the image edge has already left the view
     * edge; 0.5 halves the motion.
     */
    private float             mDecreaseScroll                 = 0.5f;
    private PaintFlagsDrawFilter mDrawFilter;
    private ColorFilter       mColorFilter;
    private long              mNextChangePositionTime;
    private boolean           mIsShowAnmiation                = false;
    /**
     * True from ACTION_DOWN until 500 ms pass, the finger moves past about 10 dp, or another
     * action arrives. An ACTION_UP while it is still true counts as a tap.
     */
    private boolean           mIsSingleEvent                  = false;
    private boolean           mIsBitmapChange                 = false;
    /**
     * Starts false and becomes true after the first setupCanvas places the image at the start
     * point; later layouts place it at the border centre.
     */
    private boolean           mIsFirstLayout                  = false;
    private boolean           mIsFirstFix                     = true;
    private boolean           mIsFix                          = false;
    private float             mFixScale                       = 1;
    private int               mFixWidth                       = 0;
    private int               mFixHeight                      = 0;
    /**
     * Copies of the border rect edges, refreshed by getCenterLoc.
     */
    private float             mBorderTop,mBorderBottom,mBorderLeft,mBorderRigth;
    private Rect              mBorderRect;
    /**
     * Centre of the border rect, the target of the SHOW and FIX animations.
     */
    private float             mCenterX,mCenterY;

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Recomputes geometry only when the bounds changed or the cached layout was invalidated.
        if (changed || (!mLayout)) {
            setupCanvas(mDisplayWidth, mDisplayHeight, getResources().getConfiguration().orientation);
        }
        mMaxAlpha = 255;
        if (isNeedAnimationOnShow == true) {
            // Guards against later layout passes restarting the show animation. This flag is not
            // cleared on this branch, so the animated show runs once.
            if (mIsShowAnmiation) {
                return;
            }
            mIsShowAnmiation = true;
            mAnimation.resetDate();
            mXStartPositionOnAnimation = mStartX;
            mXEndPositionOnAnimation = mCenterX;
            mYStartPositionOnAnimation = mStartY;
            mYEndPositionOnAnimation = mCenterY;
            mStartScaleOnAnimation = mInitalScale;
            mEndScaleOnAnimation = mStartingScale;
            mAnimation.setAnimationType(ImageViewInBookAnimation.SHOW_TYPE);
            startAnimation(mAnimation);
        } else {
            // Without an animation, the image sits at the start point at the initial scale, or at
            // the recorded fix scale after a first FIX.
            if (!mIsFix) {
                mXPosition = mStartX;
                mYPosition = mStartY;
                mScaleAdjust = mInitalScale;
                ori_ratio = mScaleAdjust;
            } else {
                mScaleAdjust = mFixScale;
                ori_ratio = mScaleAdjust;
            }
            // The fix state is consumed here, so a later layout goes back to start placement
            // unless another first FIX records it again.
            mIsFix = false;
            mRotation = 0;
            mIsShowAnmiation = false;
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the spec sizes whatever the mode is.
        mDisplayHeight = MeasureSpec.getSize(heightMeasureSpec);
        mDisplayWidth = MeasureSpec.getSize(widthMeasureSpec);
        // For wrap_content height, the height follows the image aspect ratio. For example, a
        // 400x300 image at width 800 gives r = 0.75 and a height of 600. getLayoutParams must be
        // non-null here.
        if (mDrawable != null && getLayoutParams().height == ViewGroup.LayoutParams.WRAP_CONTENT) {
            float w = getImageWidth();
            float h = getImageHeight();
            float r = h / w;
            mDisplayHeight = Math.round(r * mDisplayWidth);
        }
        setMeasuredDimension(mDisplayWidth, mDisplayHeight);
    }

    protected void setupCanvas(int displayWidth, int displayHeight, int orientation) {
        // A rotation of the device invalidates the cached layout so the scales are recomputed.
        if (mDeviceOrientation != orientation) {
            mLayout = false;
            mDeviceOrientation = orientation;
        }

        if (mDrawable != null && !mLayout) {
            int pictrueWidth, pictrueHeight;
            int w = getImageWidth();
            int h = getImageHeight();
            // Half sizes for bounds centred on the origin, so translating the canvas to
            // mXPosition/mYPosition centres the image there. For example, w = 401 gives 200.5,
            // which rounds to 201.
            mWidth = Math.round(w / 2.0f);
            mHeight = Math.round(h / 2.0f);
            // Area left for the image inside the padding.
            pictrueWidth = (displayWidth - (getPaddingLeft() + getPaddingRight()));
            pictrueHeight = (displayHeight - (getPaddingTop() + getPaddingBottom()));
            // This always sets mStartingScale through initScaleBorder, so the check below only
            // fires if that result is zero or negative.
            computeCropScale(w, h, pictrueWidth, pictrueHeight);
            if (mStartingScale <= 0) {
                computeStartingScale(w, h, pictrueWidth, pictrueHeight);
            }
            if (!isNeedAnimationOnShow && !mIsFix) {
                mScaleAdjust = mStartingScale;
            }

            if (mIsBitmapChange) {
                // 图像改变时重新计算初始缩放比例
                if (!mIsFix) {
                    mScaleAdjust = mStartingScale;
                }
                // The initial scale makes the image width match mRect. For example, mRect 100 px
                // wide and an image 400 px wide give 0.25. mRect must already be set.
                mInitalScale = (float) mRect.width() / (float) w;
                mIsBitmapChange = false;
            }

            if (mIsFix) {
                // The fixed size was recorded as the scale times the image size, so this gives
                // back roughly the scale at the end of the first FIX; int truncation can make it
                // slightly smaller.
                computeFixScale(w, h, mFixWidth, mFixHeight);
            }

            getCenterLoc();

            mXPosition = mCenterX;
            // mStartX is never null in the shown code, so the first pass uses the start point and
            // mIsFirstLayout switches later passes to the centre.
            if (mStartX != null && !mIsFirstLayout) {
                mXPosition = mStartX;
            }
            mYPosition = mCenterY;
            if (mStartY != null && !mIsFirstLayout) {
                mYPosition = mStartY;
                mIsFirstLayout = true;
            }
            // Bounds are centred on (0,0) so rotation and scale in onDraw pivot about the image
            // centre.
            mDrawable.setBounds(-mWidth, -mHeight, mWidth, mHeight);

            mLayout = true;

        }
    }

    /**
     * Requires setBorderRect to have been called; it reads every edge and the exact centre from
     * that rect.
     */
    private void getCenterLoc(){
        mBorderTop = mBorderRect.top ;
        mBorderLeft = mBorderRect.left ;
        mBorderRigth = mBorderRect.right;
        mBorderBottom = mBorderRect.bottom ;

        float x = mBorderRect.exactCenterX();
        float y = mBorderRect.exactCenterY();

        mCenterX = x;
        mCenterY = y;
    }

    /**
     * Plays GONE from the current state back to the start point and initial scale. The rotation
     * returns to 0 because resetDate cleared the end rotation, and onImageViewDismiss fires at the
     * end.
     */
    public void dismiss() {
        mAnimation.resetDate();
        mAnimation.setAnimationType(ImageViewInBookAnimation.GONE_TYPE);
        mXStartPositionOnAnimation = mXPosition;
        mXEndPositionOnAnimation = mStartX;
        mYStartPositionOnAnimation = mYPosition;
        mYEndPositionOnAnimation = mStartY;
        mStartScaleOnAnimation = mScaleAdjust;
        mEndScaleOnAnimation = mInitalScale;
        startAnimation(mAnimation);

    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Also syncs the current scale and the pinch base scale, so the image is shown at this scale
     * straight away.
     */
    public void setInitalScale(float initalScale) {
        mInitalScale = initalScale;
        mScaleAdjust = mInitalScale;
        ori_ratio = mScaleAdjust;
    }

    public float getCenterX() {
        return mCenterX;
    }

    public float getCenterY() {
        return mCenterY;
    }

    /**
     * Delegates to computeStartingScale, so the crop and starting scales come from the same code.
     */
    protected void computeCropScale(int w, int h, int pictrueWidth, int pictrueHeight) {
        computeStartingScale(w, h, pictrueWidth, pictrueHeight);

    }

    protected void computeStartingScale(int w, int h, int pictrueWidth, int pictrueHeight) {
        // A fit-inside scale that initScaleBorder replaces at once. For example, a 400x300 image
        // in 800x800 gives min(2.67, 2) = 2 before it is overwritten.
        mStartingScale = Math.min((float) pictrueHeight / h, (float) pictrueWidth / w);
        initScaleBorder();
    }

    protected void computeFixScale(int w, int h, int pictrueWidth, int pictrueHeight) {
        mFixScale = Math.min((float) pictrueHeight / h, (float) pictrueWidth / w);
    }

    /**
     * Matches the image's shorter side to the border, so the longer side overflows it. For
     * example, a 300x300 border and a 600x400 image give 300/400 = 0.75, which draws the image at
     * 450x300. Needs both the border rect and the drawable to be set.
     */
    protected void initScaleBorder() {
        float height = mBorderRect.height();
        float width = mBorderRect.width();

        float imgw = getDrawable().getIntrinsicWidth();
        float imgh = getDrawable().getIntrinsicHeight();

        if (imgw >= imgh) {
            height = height / imgh;
            mStartingScale = height;
        } else {
            width = width / imgw;
            mStartingScale = width;
        }
    }

    public float getInitalScale() {
        return mInitalScale;
    }

    /**
     * Returns 0 when there is no drawable; onMeasure and setupCanvas divide by or scale with this
     * value.
     */
    public int getImageWidth() {
        return mDrawable != null ? mDrawable.getIntrinsicWidth() : 0;
    }

    @Override
    public void setAlpha(int alpha) {
        // Kept in a field so initImage can reapply it when the bitmap is replaced.
        mAlpha = alpha;
        if (mDrawable != null) {
            mDrawable.setAlpha(mAlpha);
        }
    }

    /**
     * Applies the stored alpha, filtering and optional colour filter to the current drawable, then
     * asks for layout if the geometry is stale.
     */
    protected void initImage() {
        if (mDrawable != null) {
            mDrawable.setAlpha(mAlpha);
            mDrawable.setFilterBitmap(true);

            if (mColorFilter != null) {
                mDrawable.setColorFilter(mColorFilter);
            }
        }
        if (!mLayout) {
            requestLayout();
            redraw();
        }
    }

    /**
     * Sets the point that SHOW animates from and that GONE and the small-pinch release animate
     * back to.
     */
    public void setStartingPosition(float startX, float startY) {
        mStartX = startX;
        mStartY = startY;
    }

    public void setImageViewRect(Rect rect) {
        mRect = rect;
    }

    public void setImageViewBgNinePath(Bitmap bitmapBg) {
        if (bitmapBg != null) {
            // Builds the backdrop from the bitmap's nine-patch chunk; onDraw stretches it over
            // mRect.
            mNinePath = new NinePatch(bitmapBg, bitmapBg.getNinePatchChunk(), null);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Forces setupCanvas to run again after the view is reattached.
        mLayout = false;
        super.onDetachedFromWindow();
    }

    public void redraw() {
        // postInvalidate can be called from any thread, including the animation callback path.
        postInvalidate();
    }

    /**
     * True once the current gesture has dragged or zoomed the image; ACTION_DOWN resets it.
     */
    public boolean showInCenterOnHandler() {
        return mDragedOrZoomed;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int code = event.getAction();
        // Masking removes the pointer index, so ACTION_POINTER_DOWN and ACTION_POINTER_UP compare
        // equal for any finger.
        int action = code & MotionEvent.ACTION_MASK;
        int ptCount = event.getPointerCount();

        // First stage: tap detection only. The second stage below handles dragging and zooming of
        // the same event.
        if (action == MotionEvent.ACTION_DOWN) {
            mIsSingleEvent = true;
            postDelayed(new Runnable() {

                @Override
                public void run() {
                    mIsSingleEvent = false;
                }
            }, 500);
        } else if (action == MotionEvent.ACTION_UP && mIsSingleEvent) {
            mIsSingleEvent = false;
            // A tap on a zoomed-in image animates it back to the centre at the starting scale. A
            // tap at or below the starting scale falls through to the second stage, where a
            // single-finger DRAG without movement plays GONE.
            if (mScaleAdjust > mStartingScale) {
                mAnimation.resetDate();
                mAnimation.setAnimationType(ImageViewInBookAnimation.FIX_TYPE);
                mXStartPositionOnAnimation = mXPosition;
                mXEndPositionOnAnimation = mCenterX;
                mYStartPositionOnAnimation = mYPosition;
                mYEndPositionOnAnimation = mCenterY;
                mStartScaleOnAnimation = mScaleAdjust;
                mEndScaleOnAnimation = mStartingScale;
                startAnimation(mAnimation);
                return true;
            }
        } else if (action == MotionEvent.ACTION_MOVE) {
            // mPtMouseDown is set in the second stage on ACTION_DOWN, so here it already holds
            // this gesture's down point.
            if (spacing(mPtMouseDown, new PointF(event.getX(), event.getY())) > dipToPixel(getContext(),
                    10)) {
                mIsSingleEvent = false;
            }
        } else {
            mIsSingleEvent = false;
        }

        if (action == MotionEvent.ACTION_DOWN) {
            mPtMouseDown.set(event.getX(), event.getY());
            mPtLastMove.set(event.getX(), event.getY());
            mDragedOrZoomed = false;
            mode = DRAG;
        } else {
            if (action == MotionEvent.ACTION_POINTER_DOWN) {
                // Records the spacing, both pointers and the current scale as the baseline for the
                // pinch. Spacing of 10 px or less leaves the mode unchanged.
                oldDist = spacing(event);
                pa.set(event.getX(0), event.getY(0));
                pb.set(event.getX(1), event.getY(1));

                ori_ratio = mScaleAdjust;

                if (oldDist > 10f) {
                    mode = ZOOM_AND_DRAG_ROTATE;
                    redraw();
                    return true;
                }
            } else if (action != MotionEvent.ACTION_MOVE) {
                // Any action other than a move ends the gesture here (up, pointer up, cancel).
                // This block only runs when the last finger lifts.
                if (ptCount == 1 && action == MotionEvent.ACTION_UP) {
                    // && binds tighter than ||, so this reads DRAG_GONE || (DRAG && not moved): a
                    // plain tap dismisses the image.
                    if (mode == DRAG_GONE || mode == DRAG && !mDragedOrZoomed) {
                        mAnimation.resetDate();
                        mAnimation.setAnimationType(ImageViewInBookAnimation.GONE_TYPE);
                        mXStartPositionOnAnimation = mXPosition;
                        mXEndPositionOnAnimation = mStartX;
                        mYStartPositionOnAnimation = mYPosition;
                        mYEndPositionOnAnimation = mStartY;
                        mStartScaleOnAnimation = mScaleAdjust;
                        mEndScaleOnAnimation = mInitalScale;
                        startAnimation(mAnimation);
                    } else if (mode == DRAG && mDragedOrZoomed) {
                        // 需要做划过边缘后的复位
                        float deltX = 0;
                        float deltY = 0;
                        // After a drag, each flagged edge is snapped back to the border. If top
                        // and bottom are both flagged, the top value wins because it is assigned
                        // later, and right wins over left the same way. For example, a border top
                        // of 100 and an image top of 130 give deltY = -30.
                        int boundFlag = getBoundAround();

                        float width = mScaleAdjust * getImageWidth();
                        float height = mScaleAdjust * getImageHeight();

                        getLocationInWindow(location);
                        if ((boundFlag & FLAG_BOTTOM_BOUND) == FLAG_BOTTOM_BOUND) {
                            deltY = (mBorderBottom - getPaddingBottom()) - (mYPosition + height / 2);
                        }

                        if ((boundFlag & FLAG_TOP_BOUND) == FLAG_TOP_BOUND) {
                            deltY = (getPaddingTop() + mBorderTop) - (mYPosition - height / 2);
                        }

                        if ((boundFlag & FLAG_LEFT_BOUND) == FLAG_LEFT_BOUND) {
                            deltX = (location[0] + getPaddingLeft() + mBorderLeft) - (mXPosition - width / 2);
                        }
                        if ((boundFlag & FLAG_RIGHT_BOUND) == FLAG_RIGHT_BOUND) {
                            deltX = (location[0] + mDisplayWidth - getPaddingRight()) - (mXPosition + width / 2) - (mDisplayWidth -mBorderRigth );
                        }

                        // A FIX that only translates: the scale and rotation have the same start
                        // and end values.
                        if (deltX != 0 || deltY != 0) {
                            mAnimation.resetDate();
                            mAnimation.setAnimationType(ImageViewInBookAnimation.FIX_TYPE);
                            mAnimation.setStartRotation(mRotation);
                            mAnimation.setEndRotation(mRotation);

                            mXStartPositionOnAnimation = mXPosition;
                            mXEndPositionOnAnimation = mXPosition + deltX;
                            mYStartPositionOnAnimation = mYPosition;
                            mYEndPositionOnAnimation = mYPosition + deltY;
                            mStartScaleOnAnimation = mScaleAdjust;
                            mEndScaleOnAnimation = mScaleAdjust;
                            startAnimation(mAnimation);
                        }
                    }
                }

                // Also runs when one of two fingers lifts. With r = scale / mStartingScale and a
                // starting scale of 0.5, 0.4 (r 0.8) snaps to 0.5, 0.3 (r 0.6) plays GONE, 2.5 (r
                // 5) ends at 2.0, and 1.5 keeps its scale and is only recentred. resetDate leaves
                // the end rotation at 0, so each case turns the image upright.
                if (mode == ZOOM_AND_DRAG_ROTATE) {
                    // 缩放小于最小大小的70%时，抬起手指图片返回原始位置和大小
                    // 缩放在最小大小的70%到100%之间时，抬起手指图片返回最小大小
                    // 缩放超过最大倍数时，抬起手指图片返回最大大小
                    if (mScaleAdjust / mStartingScale >= 0.7f && mScaleAdjust / mStartingScale <= 1f) {
                        mAnimation.resetDate();
                        mAnimation.setAnimationType(ImageViewInBookAnimation.FIX_TYPE);
                        mAnimation.setStartRotation(mRotation);
                        mXStartPositionOnAnimation = mXPosition;
                        mXEndPositionOnAnimation = mCenterX;
                        mYStartPositionOnAnimation = mYPosition;
                        mYEndPositionOnAnimation = mCenterY;
                        mStartScaleOnAnimation = mScaleAdjust;
                        mEndScaleOnAnimation = mStartingScale;
                        startAnimation(mAnimation);
                    } else if (mScaleAdjust / mStartingScale < 0.7) {
                        mAnimation.resetDate();
                        mAnimation.setAnimationType(ImageViewInBookAnimation.GONE_TYPE);
                        mAnimation.setStartRotation(mRotation);
                        mXStartPositionOnAnimation = mXPosition;
                        mXEndPositionOnAnimation = mStartX;
                        mYStartPositionOnAnimation = mYPosition;
                        mYEndPositionOnAnimation = mStartY;
                        mStartScaleOnAnimation = mScaleAdjust;
                        mEndScaleOnAnimation = mInitalScale;
                        startAnimation(mAnimation);
                    } else if (mScaleAdjust / mStartingScale > 1) {
                        mAnimation.resetDate();
                        mAnimation.setAnimationType(ImageViewInBookAnimation.FIX_TYPE);
                        mAnimation.setStartRotation(mRotation);
                        mXStartPositionOnAnimation = mXPosition;
                        mXEndPositionOnAnimation = mCenterX;
                        mYStartPositionOnAnimation = mYPosition;
                        mYEndPositionOnAnimation = mCenterY;
                        mStartScaleOnAnimation = mScaleAdjust;
                        if (mScaleAdjust / mStartingScale > mMaxZoom) {
                            mEndScaleOnAnimation = mMaxZoom * mStartingScale;
                        } else {
                            mEndScaleOnAnimation = mScaleAdjust;
                        }
                        startAnimation(mAnimation);
                    }
                }
                // Resets the mode, so after a pinch a remaining finger's moves match no branch
                // until the next ACTION_DOWN.
                mode = NONE;
                if (Math.abs(event.getX() - mPtMouseDown.x) > 10
                        || Math.abs(event.getY() - mPtMouseDown.y) > 10) {
                    if (mDragedOrZoomed) {
                        return true;
                    }
                }
            } else if (action == MotionEvent.ACTION_MOVE) {
                if (mode == DRAG) {
                    // Dragging only starts once the image is at least at its fitting scale;
                    // smaller images ignore single-finger moves.
                    if (getScale() >= mStartingScale) {
                        mDragedOrZoomed = true;
                        // Damps the motion on an axis whose edge already shows a gap and is moving
                        // further away. For example, a 20 px downward move with a gap at the top
                        // moves the image 10 px.
                        int boundFlag = getHasBoundAround(event);
                        float boudY = 1;
                        // The vertical-edge factor boudY scales the Y delta and boudX the X delta below.
                        if ((boundFlag & FLAG_BOTTOM_BOUND) == FLAG_BOTTOM_BOUND
                                || (boundFlag & FLAG_TOP_BOUND) == FLAG_TOP_BOUND) {
                            boudY = 1 * mDecreaseScroll;
                        }
                        float boudX = 1;
                        if ((boundFlag & FLAG_RIGHT_BOUND) == FLAG_RIGHT_BOUND
                                || (boundFlag & FLAG_LEFT_BOUND) == FLAG_LEFT_BOUND) {
                            boudX = 1 * mDecreaseScroll;
                        }
                        if ((getImageHeight() * mScaleAdjust) > (mDisplayHeight - getPaddingBottom() - getPaddingTop())) {
                            moveBy((event.getX() - mPtLastMove.x) * boudX, (event.getY() - mPtLastMove.y) * boudY);
                            mPtLastMove.set(event.getX(), event.getY());
                        } else {
                            moveBy((event.getX() - mPtLastMove.x) * boudX, (event.getY() - mPtLastMove.y) * boudY);
                            mPtLastMove.set(event.getX(), event.getY());
                        }
                        redraw();
                        return true;
                    }
                } else if (mode == DRAG_GONE) {
                    if (event.getEventTime() < mNextChangePositionTime) {

                        mDragedOrZoomed = true;

                        moveBy(0, event.getY() - mPtLastMove.y);
                        mPtLastMove.set(mPtLastMove.x, event.getY());
                        float rate = (Math.abs(mYPosition - mCenterY) * 3) / mDisplayHeight;
                        if (rate >= 1) {
                            setMaxAlpha(0);
                        } else {
                            setMaxAlpha((int) (255 * (1 - (rate))));
                        }

                        redraw();
                        return true;
                    } else {
                        mNextChangePositionTime = event.getEventTime() + 300;
                    }
                } else if (mode == ZOOM_AND_DRAG_ROTATE || ptCount == 2) {
                    float newDist = spacing(event);

                    mDragedOrZoomed = true;
                    // The scale is relative to the spacing at pointer-down, not to the last move.
                    // For example, oldDist 200, newDist 300 and ori_ratio 0.5 give 0.75.
                    float rate = newDist / oldDist;
                    mScaleAdjust = rate * ori_ratio;

                    // 处理旋转
                    if (event.getY(0) - event.getY(1) != 0 && pa.y - pb.y != 0) {
                        double degree = getDegrees(pa.x, pa.y, pb.x, pb.y, event.getX(0), event.getY(0),
                                event.getX(1), event.getY(1));
                        rotationBy((float) degree);
                    }

                    // 上一个中间点
                    PointF lastmidPoint = new PointF();
                    lastmidPoint.set((pa.x + pb.x) / 2, (pa.y + pb.y) / 2);
                    // 当前中间点
                    PointF nowmidPoint = new PointF();
                    midPoint(nowmidPoint, event);

                    redraw();
                    // Stores the current pointers so the next move adds only the new rotation
                    // increment.
                    pa.set(event.getX(0), event.getY(0));
                    pb.set(event.getX(1), event.getY(1));
                    return true;
                }
            }
        }
        // Every event is consumed, so the view keeps receiving the whole gesture.
        return true;

    }

    public double getDegrees(double firstX1, double firstY1, double firstX2, double firstY2, double secondX1,
            double secondY1, double secondX2, double secondY2) {
        double firstDeltX = firstX2 - firstX1;
        double secondDeltX = secondX2 - secondX1;
        double firstDeltY = firstY2 - firstY1;
        double secondDeltY = secondY2 - secondY1;

        // The unsigned angle comes from acos of the normalised dot product. For example, (1,0)
        // then (1,1) gives acos(1/sqrt 2) = 45 degrees.
        double degree = Math
                .toDegrees(Math.acos(((firstDeltX * secondDeltX + firstDeltY * secondDeltY)) / ((Math.sqrt((firstDeltX
                        * firstDeltX + firstDeltY * firstDeltY) * (secondDeltX * secondDeltX + secondDeltY
                        * secondDeltY))))));
        // The sign comes from comparing the slopes of the two vectors. For the example above,
        // slope 1 <= 0 is false, so the result is +45.
        return secondDeltY / secondDeltX <= firstDeltY / firstDeltX ? -degree : degree;
    }

    /**
     * Sets a flag for each edge where the scaled image stops short of the border, leaving a gap.
     * It is used after a drag to snap the image back.
     */
    private int getBoundAround() {
        int boundFlag = 0;
        float width = mScaleAdjust * getImageWidth();
        float height = mScaleAdjust * getImageHeight();

        getLocationInWindow(location);

        if (mYPosition - height / 2 > (getPaddingTop() + mBorderTop)) {
            boundFlag |= FLAG_TOP_BOUND;
        }
        if (mYPosition + height / 2 < (location[1] +  mBorderBottom - getPaddingBottom())) {
            boundFlag |= FLAG_BOTTOM_BOUND;
        }
        if (mXPosition - width / 2 > (location[0] + getPaddingLeft() + mBorderLeft)) {
            boundFlag |= FLAG_LEFT_BOUND;
        }
        if (mXPosition + width / 2 < (location[0] + mDisplayWidth - getPaddingRight() - (mDisplayWidth - mBorderRigth))) {
            boundFlag |= FLAG_RIGHT_BOUND;
        }
        return boundFlag;
    }

    /**
     * Like getBoundAround but measured against the view in window coordinates. An edge is flagged
     * only while the finger moves in the direction that widens the gap.
     */
    private int getHasBoundAround(MotionEvent event) {
        int boundFlag = 0;

        float width = mScaleAdjust * getImageWidth();
        float height = mScaleAdjust * getImageHeight();

        getLocationInWindow(location);

        if (mYPosition - height / 2 > (location[1] + getPaddingTop()) && event.getY() - mPtLastMove.y > 0) {
            boundFlag |= FLAG_TOP_BOUND;
        }
        if (mYPosition + height / 2 < (location[1] + mDisplayHeight - getPaddingBottom())
                && event.getY() - mPtLastMove.y < 0) {
            boundFlag |= FLAG_BOTTOM_BOUND;
        }
        if (mXPosition - width / 2 > (location[0] + getPaddingLeft()) && event.getX() - mPtLastMove.x > 0) {
            boundFlag |= FLAG_LEFT_BOUND;
        }
        if (mXPosition + width / 2 < (location[0] + mDisplayWidth - getPaddingRight())
                && event.getX() - mPtLastMove.x < 0) {
            boundFlag |= FLAG_RIGHT_BOUND;
        }
        return boundFlag;
    }

    public float getScale() {
        return mScaleAdjust;
    }

    /**
     * Keeps onDraw from drawing a bitmap that has already been recycled.
     */
    protected boolean isRecycled() {
        Drawable drawable = getDrawable();
        if (drawable != null && drawable instanceof BitmapDrawable) {
            Bitmap localBitmap = ((BitmapDrawable) drawable).getBitmap();
            if (localBitmap != null) {
                return localBitmap.isRecycled();
            }

        }
        return false;
    }

    /**
     * Returns this view's own drawable, because the image setters below store it in mDrawable
     * instead of passing it to ImageView.
     */
    public Drawable getDrawable() {
        return mDrawable;
    }

    public float getDrawableRotation() {
        return mRotation;
    }

    /**
     * Changes only the fields; callers invoke redraw themselves.
     */
    public void moveBy(float changX, float changY) {
        mXPosition = mXPosition + changX;
        mYPosition = mYPosition + changY;
    }

    public void moveTo(float xPosition, float yPosition) {
        mXPosition = xPosition;
        mYPosition = yPosition;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Uses the measured size, so the backdrop covers the whole view.
        mRect_1 = new Rect(0, 0, getMeasuredWidth(), getMeasuredHeight());
    }

    public void rotationBy(float rotation) {
        mRotation += rotation;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mDrawable != null && !isRecycled()) {
            // Rounding to four decimals lets a scale left after an animation, such as 0.50004,
            // still count as equal to 0.5.
            float currect = Math.round(mStartingScale * 10000) / 10000f;
            float currect2 = Math.round(mScaleAdjust * 10000) / 10000f;
            if (currect == currect2) {
                if (viewStateChangeListener != null) {
                    viewStateChangeListener.onShareShow();
                }
            } else {
                if (viewStateChangeListener != null) {
                    viewStateChangeListener.onShareHide();
                }
            }

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                int alpha = 0;
                // The backdrop is fully at mMaxAlpha at or above the fitting scale, 0 at or below
                // the initial scale, and linear in between. For example, initial 0.25, fitting 1.0
                // and current 0.625 give 0.5 * 255 = 127.
                if (mScaleAdjust >= mStartingScale) {
                    alpha = mMaxAlpha;
                } else if (mScaleAdjust <= mInitalScale) {
                    alpha = 0;
                } else {
                    alpha = (int) (Math.abs((mScaleAdjust - mInitalScale)
                            / (mStartingScale - mInitalScale)) * mMaxAlpha);
                }
                if (alpha > mMaxAlpha) {
                    alpha = mMaxAlpha;
                }
                mPaint.setAlpha(alpha);
            }

            // Draw order: nine-patch backdrop, black overlay, then the image translated to its
            // position, rotated and scaled about its centre. save and restore keep these
            // transforms off later drawing.
            if (mNinePath != null) {
                mNinePath.draw(canvas, mRect);
            }
            canvas.drawRect(mRect_1, mPaint);
            canvas.save();
            canvas.setDrawFilter(mDrawFilter);
            canvas.translate(mXPosition, mYPosition);

            float rotation = mRotation;
            canvas.rotate(rotation);
            // Skips the scale call at exactly 1.0, where it would change nothing.
            if (mScaleAdjust != 1.0f) {
                canvas.scale(mScaleAdjust, mScaleAdjust);
            }

            mDrawable.draw(canvas);
            canvas.restore();
        }
    }

    /**
     * Caps the backdrop alpha; onLayout and reset set it back to 255.
     */
    public void setMaxAlpha(int maxAlpha) {
        mMaxAlpha = maxAlpha;
    }

    public void setisNeedAnimationOnShow(boolean isNeedAnimationOnShow) {
        this.isNeedAnimationOnShow = isNeedAnimationOnShow;
    }

    /**
     * 两点的距离
     */
    private float spacing(MotionEvent event) {
        // Distance between pointers 0 and 1; the caller must make sure at least two pointers are
        // down.
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * 两点的距离
     */
    private float spacing(PointF currentPoint, PointF lastPoint) {
        float x = currentPoint.x - lastPoint.x;
        float y = currentPoint.y - lastPoint.y;
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * 两点的中点
     */
    private void midPoint(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        // A null bitmap keeps the previous drawable, but still invalidates the layout and
        // reapplies the image settings.
        if(bitmap!=null){
            mDrawable = new BitmapDrawable(getResources(), bitmap);
        }
        mLayout = false;
        initImage();
    }

    @Override
    public void setImageResource(int resid) {

        // Decodes the resource and sends it through the same path as setImageBitmap.
        setImageBitmap(BitmapFactory.decodeResource(getResources(), resid));
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        // The cast throws ClassCastException for anything other than a BitmapDrawable. Unlike
        // setImageBitmap, this does not reset mLayout or call initImage.
        mDrawable = (BitmapDrawable) drawable;

    }

    @SuppressLint("NewApi")
    private void init() {
        // Black paint for the overlay; onDraw changes only its alpha.
        mPaint = new Paint();
        mPaint.setColor(Color.BLACK);

        // Adds anti-aliasing and bitmap filtering to the image as it is drawn rotated and scaled.
        mDrawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG

        | Paint.FILTER_BITMAP_FLAG);

        initImage();
    }

    public UploadIconImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public UploadIconImageView(Context context) {
        super(context);
        init();
    }

    public int getImageHeight() {
        return mDrawable != null ? mDrawable.getIntrinsicHeight() : 0;
    }

    public void reset() {
        mXPosition = mCenterX;
        mYPosition = mCenterY;
        mScaleAdjust = mStartingScale;
        mMaxAlpha = 255;
        redraw();
    }

    public void setonImageViewStateChangeListener(onImageViewStateChangeListener onImageViewStateChangeListener) {
        this.viewStateChangeListener = onImageViewStateChangeListener;
    }

    public void setIsFirstFix(boolean isFirst) {
        mIsFirstFix = isFirst;
    }

    public final static int dipToPixel(Context context, int dip) {
        // Adds 1 before truncating. For example, 10 dp at density 2.0 gives 20 + 1 = 21 px.
        return (int) (TypedValue.applyDimension(
                android.util.TypedValue.COMPLEX_UNIT_DIP, dip, context.getResources()
                        .getDisplayMetrics()) + 1);
    }

    /**
     * Must be set before the first layout, since getCenterLoc and initScaleBorder read it.
     */
    public void setBorderRect(Rect r){
        mBorderRect = r;
    }

    public Bitmap getVisibleRectangleBitmap() {
        if (mDrawable == null) {
            return null;
        }
        // Returns the drawing cache of the whole view, with backdrop and overlay, or null when
        // there is no drawable. Caching stays enabled after this call.
        setDrawingCacheEnabled(true);
        return getDrawingCache();
    }
    
}
