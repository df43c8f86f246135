/*
 * View group that shows a circular progress indicator with a text label beneath it as a
 * pull-to-refresh header. init scales fixed dp sizes to pixels, then builds the circle and the
 * label and adds both as children; the circle's image is a MaterialProgressDrawable. Drag and
 * refresh callbacks are forwarded to the drawable, and the framework's animation start and end
 * hooks are relayed to an optional listener. onMeasure gives both children fixed sizes, and
 * onLayout centers the circle and places the label directly under it. It reports that content may
 * move with the pull.
 */
package android.support.extend.swipeRefreshLayout.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.annotation.VisibleForTesting;
import android.support.extend.swipeRefreshLayout.callback.IRefreshProgress;
import android.support.extend.swipeRefreshLayout.callback.IRefreshProgressView;
import android.support.extend.swipeRefreshLayout.drawable.MaterialProgressDrawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

public class RefreshMaterialLayout extends ViewGroup implements IRefreshProgressView {
    ImageView mCircleView;

    IRefreshProgress mProgress;

    /**
     * Holds a dp value until init multiplies it by density in place; from then on it is in pixels,
     * so init must run exactly once per instance. The same holds for the label height, container
     * height and offset end below.
     */
    private int mLableWidth = 100;

    //The size in DP of the label to use during it's height
    private int mLableHeight = 40;

    TextView mLableView;

    /**
     * Header height returned by getRefreshContainerHeight; 80dp becomes 160px at density 2.0.
     */
    private int mContainerHeight = 80;

    /**
     * Scaled like the container height, and returned both as the resting offset and as the total
     * drag distance.
     */
    private int mRefreshOffsetEnd = 80;

    //Create the circle of radius 20
    @VisibleForTesting
    static final int CIRCLE_DIAMETER = 40;

    private static final int CIRCLE_BG_LIGHT = 0xfffafafa;

    private boolean mIsContentCanMove;

    private int mCircleDiameter;

    /**
     * Set through setAnimationListener and may stay null, so the animation hooks check it before
     * use.
     */
    private Animation.AnimationListener mListener;

    public RefreshMaterialLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RefreshMaterialLayout(Context context) {
        this(context, null);
    }

    private void init(Context context) {
        final DisplayMetrics metrics = getResources().getDisplayMetrics();

        mCircleDiameter = (int) (CIRCLE_DIAMETER * metrics.density);
        mLableWidth = (int) (mLableWidth * metrics.density);
        mLableHeight = (int) (mLableHeight * metrics.density);
        mContainerHeight = (int) (mContainerHeight * metrics.density);
        mRefreshOffsetEnd = (int) (mRefreshOffsetEnd * metrics.density);
        mIsContentCanMove = true;

        // The circle is added first and the label second, so they are children 0 and 1.
        createProgressView();
        createLableView();
    }

    private void createProgressView() {
        mCircleView = new CircleImageView(getContext(), CIRCLE_BG_LIGHT);
        // The drawable is sized to the same scaled diameter that onMeasure later gives the circle.
        mProgress = new MaterialProgressDrawable(getContext(), mCircleView, mCircleDiameter);
        mCircleView.setImageDrawable((Drawable) mProgress);
        addView(mCircleView);
    }

    private void createLableView() {
        mLableView = new TextView(getContext());
        mLableView.setText("上次更新时间是19:30");
        addView(mLableView);
    }

    @Override
    public void onDragStart() {
        mProgress.onDragStart();
    }

    @Override
    public void onDragDown(float dragPercent, float scrollPercent) {
        mProgress.onDragDown(dragPercent, scrollPercent);
    }

    @Override
    public void onAnimateToCorrectPostion(float dragPercent) {
        mProgress.onAnimateToCorrectPostion(dragPercent);
    }

    @Override
    public void onRefreshing() {
        mProgress.onRefreshing();
    }

    @Override
    public void onAutoPreRefreshing() {
        // do nothing
    }

    @Override
    public void reset() {
        mProgress.reset();
    }

    @Override
    public void setAnimationListener(Animation.AnimationListener listener) {
        this.mListener = listener;
    }

    @Override
    public void onAnimationStart() {
        super.onAnimationStart();

        if (mListener != null) {
            // View calls this hook when an attached animation starts; the listener receives the
            // view's current animation.
            mListener.onAnimationStart(getAnimation());
        }
    }

    @Override
    public void onAnimationEnd() {
        super.onAnimationEnd();

        if (mListener != null) {
            mListener.onAnimationEnd(getAnimation());
        }
    }

    @Override
    public boolean isContentCanMove() {
        return mIsContentCanMove;
    }

    @Override
    public int getRefreshContainerHeight() {
        return mContainerHeight;
    }

    @Override
    public int getRefreshContainerWidth() {
        // Unlike the other sizes, this is a fixed value, not a pixel width derived from density.
        return -1;
    }

    @Override
    public int getRefreshOffsetEnd() {
        return mRefreshOffsetEnd;
    }

    @Override
    public int getTotalDragDistance() {
        return mRefreshOffsetEnd;
    }

    @Override
    public int getNotifyRefreshDelayMillis() {
        return 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Lets the base View set this group's own measured size from the incoming specs before the
        // children are measured.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Both children get EXACTLY specs, so their content never changes their size. The circle
        // is always a square of the scaled diameter, and the label a fixed box whatever its text.
        int widthSpec = MeasureSpec.makeMeasureSpec(mCircleDiameter, MeasureSpec.EXACTLY);
        int heightSpec = MeasureSpec.makeMeasureSpec(mCircleDiameter, MeasureSpec.EXACTLY);
        mCircleView.measure(widthSpec, heightSpec);

        widthSpec = MeasureSpec.makeMeasureSpec(mLableWidth, MeasureSpec.EXACTLY);
        heightSpec = MeasureSpec.makeMeasureSpec(mLableHeight, MeasureSpec.EXACTLY);
        mLableView.measure(widthSpec, heightSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int width = getMeasuredWidth();
        final int height = getMeasuredHeight();

        // Children are added in init, so this only guards a group whose children were later
        // removed.
        if (getChildCount() == 0) {
            return;
        }

        int circleWidth = mCircleView.getMeasuredWidth();
        int circleHeight = mCircleView.getMeasuredHeight();
        // Centers the circle: in a 1080x160 group with an 80px circle, top is 80 - 40 = 40 and
        // left is 540 - 40 = 500.
        int circleTop = (height / 2) - (circleHeight / 2);
        int circleLeft = (width / 2) - (circleWidth / 2);
        mCircleView.layout(circleLeft, circleTop, circleLeft + circleWidth, circleTop + circleHeight);

        int lableWidth = mLableView.getMeasuredWidth();
        int lableHeight = mLableView.getMeasuredHeight();
        int lableLeft = (width / 2) - (lableWidth / 2);
        // The label starts at the circle's bottom edge and is centered horizontally on its own
        // width: a 200px label in a 1080px group gets left 440.
        int lableTop = circleTop + circleHeight;
        mLableView.layout(lableLeft, lableTop, lableLeft + lableWidth,
                lableTop + lableHeight);
    }

    /**
     * @see MaterialProgressDrawable#setColorSchemeColors(int...)
     */
    public void setColorSchemeColors(@ColorInt int... colors) {
        // Colors reach the drawable only when it is a MaterialProgressDrawable, which
        // createProgressView always installs.
        if (mProgress instanceof MaterialProgressDrawable) {
            ((MaterialProgressDrawable) mProgress).setColorSchemeColors(colors);
        }
    }
}
