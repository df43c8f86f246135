/*
 * Draws a small book whose pages turn around a central spine, using four decoded bitmaps, one
 * shared Camera and Matrix for the 3D page rotation, and angle fields that both draw paths read.
 * In still mode, setFramePercent maps a fraction to one of four page steps and fixes the angles.
 * In play mode, a looping 500 ms ValueAnimator recomputes the same angles every frame through
 * handleDrawParams and carries the starting angle forward on each repeat. onDraw picks drawFrame
 * or drawAnim by the play flag, and visibility changes and detaching start or stop the loop.
 */
package android.support.extend.swipeRefreshLayout.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.torbedor.read.iReader.plugin.R;

public class RefreshLoadingView extends View {

    private static final int DEGREE_PER_PAGE = 180;

    /**
     * Set in init to 585 and 135: the still-frame range spans 585 degrees in page steps of 180,
     * and each page trails the one before it by 135 degrees.
     */
    private int mFrameTotalDegree;
    private int mDiffDegree;

    private Bitmap mBitmapBg;
    private Bitmap mBitmapPage;
    private Bitmap mBitmapCover;
    private Bitmap mBitmapEdge;

    private Paint mPaint;
    private Paint mPaintEdge;
    private Matrix mMatrix;
    private Camera mCamera;

    /**
     * mBitmapTop is the padding above and below the bitmaps; mBitmapHeight is the page bitmap's
     * height, also used to centre each rotation vertically.
     */
    private int mBitmapTop;
    private int mBitmapHeight;

    /**
     * Camera z locations for the right and left turning pages, recomputed with the angles; each
     * runs from -8 when the page lies flat to -2 when it stands edge-on at 90 degrees.
     */
    private float mLocationZLeft;
    private float mLocationZRight;

    /**
     * Rotation of the page on each side of the spine: right is set within (-90, 0) and left within
     * (-180, -90), and 0 means no turning page on that side.
     */
    private float mDegreesLeft;
    private float mDegreesRight;

    /**
     * Base angle of the current sweep, and the current and next page angles derived from it, each
     * 135 degrees behind the one before.
     */
    float mDegreePreInit;
    float mDegreeCurPage;
    float mDegreeNextPage;

    private int mWidth;

    private boolean mIsPlayAnim;

    private int mAnimDuration;
    private ValueAnimator mValueAnimator;

    /**
     * Page step: setFramePercent sets it to 0 through 3 and startAnim resets it to 0. drawFrame
     * uses it to choose background, cover or page bitmaps, while drawAnim ignores it.
     */
    int mAnimRepeatCount;

    public RefreshLoadingView(Context context) {
        super(context);
        init();
    }

    public RefreshLoadingView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RefreshLoadingView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public RefreshLoadingView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(mWidth, getFixHeight());
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Each visibility hook starts the loop when visible and stops it otherwise; startAnim
        // still checks this view's own visibility and the play flag.
        handleVisibilityChanged(visibility);
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        handleVisibilityChanged(visibility);
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        handleVisibilityChanged(visibility);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancels the infinitely repeating animator so it stops posting redraws once the view
        // leaves the window.
        stopAnim();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mIsPlayAnim) {
            drawAnim(canvas);
        } else {
            drawFrame(canvas);
        }
    }

    private void drawFrame(Canvas canvas) {
        // The background shows once the first turning page has passed its start (step 1 with a
        // positive current page angle) or from step 2 on; otherwise only the right-hand page is
        // drawn, starting at half width.
        if (mAnimRepeatCount == 1 && mDegreeCurPage > 0 || (mAnimRepeatCount > 1)) {
            canvas.drawBitmap(mBitmapBg, 0, mBitmapTop, mPaint);
        } else {
            canvas.drawBitmap(mBitmapPage, mWidth / 2, mBitmapTop, mPaint);
            if (mAnimRepeatCount == 1) {
                canvas.save();
                canvas.translate(mWidth / 2, mBitmapTop);
                mCamera.save();
                // A -180 degree Y rotation around the spine mirrors the cover onto the left half.
                mCamera.rotateY(-180);
                mCamera.getMatrix(mMatrix);
                mCamera.restore();
                // Shifting by half the height before and after the camera matrix centres the
                // perspective on the bitmap's vertical middle, while the canvas translation puts
                // the rotation axis on the spine.
                mMatrix.preTranslate(0, -mBitmapHeight / 2);
                mMatrix.postTranslate(0, mBitmapHeight / 2);
                canvas.drawBitmap(mBitmapCover, mMatrix, mPaint);
                canvas.restore();
            }
        }

        canvas.save();
        canvas.translate(mWidth / 2, mBitmapTop);
        // The edge shadow shows only in step 0 while the right page is between 0 and -90 degrees;
        // setFramePercent sets its alpha.
        if (mAnimRepeatCount == 0 && mDegreesRight <= 0 && mDegreesRight >= -90) {
            canvas.drawBitmap(mBitmapEdge, -mBitmapEdge.getWidth(), 0, mPaintEdge);
        }
        if (mAnimRepeatCount != 3) {
            if (mDegreesRight < 0 && mDegreesRight >= -90) {
                mCamera.save();
                mCamera.rotateY(mDegreesRight);
                mCamera.setLocation(0, 0, mLocationZRight);
                mMatrix.reset();
                mCamera.getMatrix(mMatrix);
                mCamera.restore();
                mMatrix.preTranslate(0, -mBitmapHeight / 2);
                mMatrix.postTranslate(0, mBitmapHeight / 2);

                // In step 0 with no left page, the turning page is the cover; otherwise it is an
                // inner page.
                if (mAnimRepeatCount == 0 && mDegreesLeft == 0) {
                    canvas.drawBitmap(mBitmapCover, mMatrix, mPaint);
                } else {
                    canvas.drawBitmap(mBitmapPage, mMatrix, mPaint);
                }
            }
        }

        // In step 3, the left page is hidden once the next page has passed 180 - 135 = 45 degrees.
        if (!(mAnimRepeatCount == 3 && mDegreeNextPage > (DEGREE_PER_PAGE - mDiffDegree))) {
            if (mDegreesLeft < -90 && mDegreesLeft > -180) {
                mCamera.save();
                mCamera.rotateY(mDegreesLeft);
                mCamera.setLocation(0, 0, mLocationZLeft);
                mMatrix.reset();
                mCamera.getMatrix(mMatrix);
                mCamera.restore();
                mMatrix.preTranslate(0, -mBitmapHeight / 2);
                mMatrix.postTranslate(0, mBitmapHeight / 2);

                if (mAnimRepeatCount == 0) {
                    canvas.drawBitmap(mBitmapCover, mMatrix, mPaint);
                } else {
                    canvas.drawBitmap(mBitmapPage, mMatrix, mPaint);
                }
            }
        }
        canvas.restore();
    }

    private void drawAnim(Canvas canvas) {
        canvas.drawBitmap(mBitmapBg, 0, mBitmapTop, mPaint);
        canvas.save();
        canvas.translate(mWidth / 2, mBitmapTop);

        if (mDegreesRight < 0 && mDegreesRight >= -90) {
            mCamera.save();
            mCamera.rotateY(mDegreesRight);
            mCamera.setLocation(0, 0, mLocationZRight);
            mMatrix.reset();
            mCamera.getMatrix(mMatrix);
            mCamera.restore();
            mMatrix.preTranslate(0, -mBitmapHeight / 2);
            mMatrix.postTranslate(0, mBitmapHeight / 2);

            canvas.drawBitmap(mBitmapPage, mMatrix, mPaint);
        }

        if (mDegreesLeft < -90 && mDegreesLeft > -180) {
            mCamera.save();
            mCamera.rotateY(mDegreesLeft);
            mCamera.setLocation(0, 0, mLocationZLeft);
            mMatrix.reset();
            mCamera.getMatrix(mMatrix);
            mCamera.restore();
            mMatrix.preTranslate(0, -mBitmapHeight / 2);
            mMatrix.postTranslate(0, mBitmapHeight / 2);

            canvas.drawBitmap(mBitmapPage, mMatrix, mPaint);
        }

        canvas.restore();
    }

    public int getFixHeight() {
        return mBitmapHeight + mBitmapTop * 2;
    }

    public void setPlayAnim(boolean isPlayAnim) {
        mIsPlayAnim = isPlayAnim;
        if (mIsPlayAnim) {
            startAnim();
        } else {
            stopAnim();
        }
    }

    private float getPageLimit(int pos) {
        // Upper fraction of step pos: 180 / 585 ≈ 0.308 for step 0, 0.615 for step 1 and 0.923 for
        // step 2.
        return ((pos + 1) * DEGREE_PER_PAGE + 0.0f) / mFrameTotalDegree;
    }

    private float getRateInnerPage(float percent, int pos) {
        // Rescales a fraction to 0 to 1 within step pos; for example, 0.5 in step 1 gives (0.5 -
        // 0.308) × 3.25 ≈ 0.625.
        return ((percent - (pos * DEGREE_PER_PAGE / (mFrameTotalDegree + 0.0f))) * mFrameTotalDegree / DEGREE_PER_PAGE);
    }

    public void setFramePercent(float value) {
        // Stops the loop first, so a still frame replaces any running animation.
        setPlayAnim(false);
        float rate = 0;
        if (value < (getPageLimit(0))) {
            mAnimRepeatCount = 0;
            mDegreePreInit = 0;
            rate = getRateInnerPage(value, 0);

            if (rate < 0.5) {
                // Edge alpha falls from 255 at rate 0 to 127 at rate 0.25 and 0 at rate 0.5, and
                // keeps its last value above that.
                mPaintEdge.setAlpha((int) ((1.0f - 2 * rate) * 255));
            }
        } else if (value < getPageLimit(1)) {
            mAnimRepeatCount = 1;
            mDegreePreInit = (DEGREE_PER_PAGE - mDiffDegree);
            rate = getRateInnerPage(value, 1);
        } else if (value < getPageLimit(2)) {
            mAnimRepeatCount = 2;
            mDegreePreInit = mAnimRepeatCount * (DEGREE_PER_PAGE - mDiffDegree);
            rate = getRateInnerPage(value, 2);
        } else {
            // Only this last step clamps, so any value above 1 ends at rate 0.25 with a base angle
            // of 3 × 45 = 135.
            if (value > 1) {
                value = 1;
            }
            mAnimRepeatCount = 3;
            mDegreePreInit = mAnimRepeatCount * (DEGREE_PER_PAGE - mDiffDegree);
            rate = getRateInnerPage(value, 3);
        }

        handleDrawParams(rate);
        postInvalidate();
    }

    private int dipToPixel(int dip) {
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip,
                getResources().getDisplayMetrics()) + 1);
    }

    private void init() {
        mBitmapTop = dipToPixel(8);

        mBitmapBg = BitmapFactory.decodeResource(getResources(), R.drawable.loading_bg_small);
        mBitmapPage = BitmapFactory.decodeResource(getResources(), R.drawable.loading_page_small);
        mBitmapCover = BitmapFactory.decodeResource(getResources(), R.drawable.loading_cover_small);
        mBitmapEdge = BitmapFactory.decodeResource(getResources(), R.drawable.loading_edge_small);

        // The background bitmap's width sets the view width, and the page bitmap's height sets the
        // rotation height.
        mWidth = mBitmapBg.getWidth();
        mBitmapHeight = mBitmapPage.getHeight();

        mAnimDuration = 500;

        mDiffDegree = (DEGREE_PER_PAGE - 45);
        mFrameTotalDegree = 2 * 360 - mDiffDegree;

        initAnim();

        mMatrix = new Matrix();
        mCamera = new Camera();
        mPaint = new Paint();
        mPaint.setFlags(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG
                | Paint.DITHER_FLAG);

        mPaintEdge = new Paint();
        mPaintEdge.setFlags(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG
                | Paint.DITHER_FLAG);
    }

    final void handleDrawParams(float value) {
        // Worked example with base 45 and rate 0.625: degrees 157.5, current page 22.5, next page
        // -112.5, giving a left angle of -157.5 and a right angle of -22.5.
        float degrees = mDegreePreInit + value * (DEGREE_PER_PAGE);
        mDegreeCurPage = degrees - mDiffDegree;
        mDegreeNextPage = mDegreeCurPage - mDiffDegree;

        // Each side takes the first of the base, current and next angles that falls in its range,
        // checked in that order; if none does, it gets 0.
        if (isDrawLeft(degrees)) {
            mDegreesLeft = -degrees;
        } else if (isDrawLeft(mDegreeCurPage)) {
            mDegreesLeft = -mDegreeCurPage;
        } else if (isDrawLeft(mDegreeNextPage)) {
            mDegreesLeft = -mDegreeNextPage;
        } else {
            mDegreesLeft = 0;
        }

        if (isDrawRight(degrees)) {
            mDegreesRight = -degrees;
        } else if (isDrawRight(mDegreeCurPage)) {
            mDegreesRight = -mDegreeCurPage;
        } else if (isDrawRight(mDegreeNextPage)) {
            mDegreesRight = -mDegreeNextPage;
        } else {
            mDegreesRight = 0;
        }

        if (mDegreesRight <= 0) {
            // Linear map taking 0 to -8 and -90 to -2; the example's -22.5 gives -6.5.
            mLocationZRight = -8.0f + (6 * (mDegreesRight - 0)) / (-90 - 0);
        }

        if (mDegreesLeft < 0) {
            // Linear map taking -90 to -2 and -180 to -8; the example's -157.5 gives -6.5.
            mLocationZLeft = -2.0f - (6 * (mDegreesLeft + 90)) / (-90 - 0);
        }
    }

    private void initAnim() {
        // Builds the animator only once; later calls reuse it.
        if (mValueAnimator != null) {
            return;
        }
        mValueAnimator = ValueAnimator.ofFloat(0, 1).setDuration(
                mAnimDuration);

        mValueAnimator
                .addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        // Each 500 ms pass feeds a fraction from 0 to 1 as the rate, so one pass
                        // sweeps 180 degrees from the current base angle.
                        float percent = animation.getAnimatedFraction();
                        handleDrawParams(percent);
                        postInvalidate();
                    }
                });

        mValueAnimator.setInterpolator(new LinearInterpolator());
        mValueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                // Each repeat starts the next sweep from the page still mid-turn: the current page
                // if it is within (0, 180), else the next page, else 0.
                if (mDegreeCurPage > 0 && mDegreeCurPage < 180) {
                    mDegreePreInit = mDegreeCurPage;
                } else if (mDegreeNextPage > 0 && mDegreeNextPage < 180) {
                    mDegreePreInit = mDegreeNextPage;
                } else {
                    mDegreePreInit = 0;
                }
                mAnimRepeatCount++;
            }
        });

        mValueAnimator.setRepeatMode(ValueAnimator.RESTART);
        mValueAnimator.setRepeatCount(ValueAnimator.INFINITE);
    }

    private void startAnim() {
        if (getVisibility() != VISIBLE) {
            return;
        }
        // A hidden view or a cleared play flag never starts the loop.
        if (!mIsPlayAnim) {
            stopAnim();
            return;
        }

        initAnim();
        // A running animator is left alone, so repeated play requests don't restart it.
        if (mValueAnimator.isRunning()) {
            return;
        }
        // Resets the step count but keeps the base angle left by the last setFramePercent call.
        mAnimRepeatCount = 0;
        mValueAnimator.start();
        postInvalidate();
    }

    private void stopAnim() {
        if (mValueAnimator != null) {
            mValueAnimator.cancel();
        }
    }

    private void handleVisibilityChanged(int visibility) {
        if (visibility == VISIBLE) {
            startAnim();
        } else {
            stopAnim();
        }
    }

    private boolean isDrawLeft(float degree) {
        return degree > 90 && degree < 180;
    }

    private boolean isDrawRight(float degree) {
        return degree > 0 && degree < 90;
    }
}
