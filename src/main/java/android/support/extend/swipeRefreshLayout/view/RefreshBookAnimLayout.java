/*
 * Supplies a pull-to-refresh header that holds one RefreshLoadingView centred inside it and
 * reports fixed sizes and thresholds through IRefreshProgressView, all converted from dp once at
 * construction. The drag callbacks drive the child's still frame and a downward shift that shrinks
 * as the drag grows. The refreshing callbacks switch the child to its looping animation, and reset
 * stops the loop and hides the child. View animation start and end are forwarded to the last
 * listener that was set.
 */
package android.support.extend.swipeRefreshLayout.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.extend.swipeRefreshLayout.callback.IRefreshProgressView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.view.animation.Animation;

public class RefreshBookAnimLayout extends ViewGroup implements IRefreshProgressView {

    private RefreshLoadingView mLoadingView;
    private int mRefreshOffsetEnd;//结束刷新时控件最终距离父容器顶部的 Y 轴偏移量
    private int mTotalDragDistance;//触发加载下一页的阈值
    private int mContainerHeight;
    /**
     * Downward shift in pixels applied to the loading view at the start of a drag, reduced to zero
     * as the drag reaches its full distance.
     */
    private int mOffsetDistance;
    private Animation.AnimationListener mListener;

    public RefreshBookAnimLayout(Context context) {
        super(context);
        init();
    }

    public RefreshBookAnimLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RefreshBookAnimLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public RefreshBookAnimLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // The child sizes itself from its bitmaps and ignores the spec, so an unspecified spec is
        // enough; it must be measured before onLayout reads its measured size.
        mLoadingView.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        final int width = getMeasuredWidth();
        final int height = getMeasuredHeight();
        if (getChildCount() == 0) {
            return;
        }

        final int loadingViewWidth = mLoadingView.getMeasuredWidth();
        final int loadingViewHeight = mLoadingView.getMeasuredHeight();
        // Centres the child; for example, a 300 by 100 pixel container and an 80 by 60 child give
        // left 110 and top 20.
        final int loadingViewLeft = width / 2 - loadingViewWidth / 2;
        final int loadingViewTop = height / 2 - loadingViewHeight / 2;
        mLoadingView.layout(loadingViewLeft, loadingViewTop, loadingViewLeft + loadingViewWidth, loadingViewTop + loadingViewHeight);
    }

    @Override
    public int getRefreshContainerHeight() {
        return mContainerHeight;
    }

    @Override
    public int getRefreshContainerWidth() {
        // Returns the MATCH_PARENT layout constant, not a measured pixel width.
        return LayoutParams.MATCH_PARENT;
    }

    @Override
    public int getRefreshOffsetEnd() {
        return mRefreshOffsetEnd;
    }

    @Override
    public int getNotifyRefreshDelayMillis() {
        return 0;
    }

    @Override
    public int getTotalDragDistance() {
        return mTotalDragDistance;
    }

    @Override
    public void setAnimationListener(Animation.AnimationListener listener) {
        mListener = listener;
    }

    @Override
    protected void onAnimationStart() {
        super.onAnimationStart();
        if (mListener != null) {
            mListener.onAnimationStart(this.getAnimation());
        }
    }

    @Override
    protected void onAnimationEnd() {
        super.onAnimationEnd();
        if (mListener != null) {
            mListener.onAnimationEnd(getAnimation());
        }
    }

    @Override
    public boolean isContentCanMove() {
        return true;
    }

    @Override
    public void onDragStart() {
        // Stops any running loop so the child shows a still frame that onDragDown then sets.
        mLoadingView.setPlayAnim(false);
        mLoadingView.setVisibility(VISIBLE);
    }

    @Override
    public void onDragDown(float dragPercent, float currentTargetOffsetTop) {
        mLoadingView.setVisibility(VISIBLE);
        // dragPercent is passed to the child unclamped; the child clamps values above 1 itself,
        // and the shift below clamps separately.
        mLoadingView.setFramePercent(dragPercent);
        handleLoadingOffset(dragPercent);
    }

    @Override
    public void onAnimateToCorrectPostion(float progress) {

    }

    @Override
    public void onAutoPreRefreshing() {
        mLoadingView.setPlayAnim(true);
        mLoadingView.setVisibility(VISIBLE);
    }

    @Override
    public void onRefreshing() {
        mLoadingView.setPlayAnim(true);
    }

    @Override
    public void reset() {
        mLoadingView.setPlayAnim(false);
        mLoadingView.setVisibility(GONE);
    }

    private void init() {
        mLoadingView = new RefreshLoadingView(getContext());
        mLoadingView.setPlayAnim(false);
        addView(mLoadingView);

        // Leaves 8dp above and below the child; for example, a 90 pixel child at density 2 gives
        // 90 + 17 * 2 = 124, since dipToPixel(8) yields 17.
        mContainerHeight = mLoadingView.getFixHeight() + dipToPixel(8) * 2;
        mRefreshOffsetEnd = dipToPixel(85);
        mTotalDragDistance = dipToPixel(90);
        mOffsetDistance = dipToPixel(18);
    }

    private void handleLoadingOffset(float dragPercent) {
        if (dragPercent > 1) {
            dragPercent = 1;
        }
        // Worked example: with mOffsetDistance 37 (18dp at density 2), a dragPercent of 0.5 gives
        // a shift of 18.5 pixels, and any value of 1 or more gives 0.
        final float offset = mOffsetDistance * (1 - dragPercent);
        mLoadingView.setTranslationY(offset);
    }

    private int dipToPixel(int dip) {
        // Adds 1 before truncating, so 8dp at density 1.5, exactly 12.0, is returned as 13.
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip,
                getResources().getDisplayMetrics()) + 1);
    }
}
