/*
 * Pull-to-refresh container. The header made from the static style is added as a child at
 * construction, and the first other child is the content. Downward pull past the content's top
 * comes either from touches on the layout (intercept, then onTouchEvent) or from nested scrolls of
 * the content, and it becomes mOffset, which onLayout applies to the header and, if the header
 * allows, to the content. A release past the header's drag distance animates to the refresh offset
 * and notifies the listener; otherwise the header animates back and is reset. A new offset
 * animation always cancels the previous one first.
 */
package android.support.extend.swipeRefreshLayout;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.support.extend.swipeRefreshLayout.callback.IRefreshProgressView;
import android.support.extend.swipeRefreshLayout.view.RefreshMaterialImageView;
import android.support.extend.swipeRefreshLayout.view.RefreshMaterialLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

/**
 * 下拉刷新布局。头部样式由setRefreshStyle全局指定（见RefreshViewFactory），
 * 内容不能再向上滚时下拉，超过头部的触发距离松手即刷新。
 */
public class ZYSwipeRefreshLayout extends ViewGroup {
    /**
     * Finger travel is halved before it moves the header, so a 40px pull past the slop gives a
     * 20px overscroll.
     */
    private static final float DRAG_RATE = .5f;
    private static final int ANIMATE_DURATION = 200;

    /**
     * Read only in the constructor, so a new style affects only layouts created after
     * setRefreshStyle.
     */
    private static int sRefreshStyle = RefreshViewFactory.REFRESH_STYLE_MATERIAL;

    private final IRefreshProgressView mHeader;
    private final View mHeaderView;
    private View mTarget;
    private SwipeRefreshLayout.OnRefreshListener mListener;

    private final int mTouchSlop;
    private boolean mRefreshing;
    private boolean mBeingDragged;
    private float mInitialDownY;
    private float mInitialMotionY;
    private int mActivePointerId = -1;
    /**
     * Downward pull left over by the nested-scrolling content, in pixels, used as the overscroll
     * while a nested scroll runs; 0 means nested scrolling is not pulling the header.
     */
    private float mTotalUnconsumed;
    private boolean mNestedScrollInProgress;

    /** 头部下拉的距离，0为收起 */
    private int mOffset;
    /**
     * When true, the start top and refresh offset come from setProgressViewOffset instead of the
     * header's own sizes.
     */
    private boolean mCustomOffset;
    private int mStartTop;
    private int mRefreshOffset;
    private ValueAnimator mAnimator;

    public static void setRefreshStyle(int style) {
        sRefreshStyle = style;
    }

    public ZYSwipeRefreshLayout(Context context) {
        this(context, null);
    }

    public ZYSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setWillNotDraw(false);
        // Added before any inflated children, so the header is child 0 and ensureTarget skips it.
        mHeader = RefreshViewFactory.createRefreshView(context, sRefreshStyle);
        mHeaderView = (View) mHeader;
        mHeaderView.setVisibility(View.GONE);
        addView(mHeaderView);
        // Needed for getChildDrawingOrder to be called at all, which is what draws the header over
        // the content.
        setChildrenDrawingOrderEnabled(true);
        ViewCompat.setNestedScrollingEnabled(this, true);
    }

    public IRefreshProgressView getRefreshView() {
        return mHeader;
    }

    public void setOnRefreshListener(SwipeRefreshLayout.OnRefreshListener listener) {
        mListener = listener;
    }

    public boolean isRefreshing() {
        return mRefreshing;
    }

    public void setColorSchemeColors(int... colors) {
        if (mHeader instanceof RefreshMaterialImageView) {
            ((RefreshMaterialImageView) mHeader).setColorSchemeColors(colors);
        } else if (mHeader instanceof RefreshMaterialLayout) {
            ((RefreshMaterialLayout) mHeader).setColorSchemeColors(colors);
        }
    }

    public void setColorSchemeResources(int... colorResIds) {
        int[] colors = new int[colorResIds.length];
        for (int i = 0; i < colorResIds.length; i++) {
            colors[i] = ContextCompat.getColor(getContext(), colorResIds[i]);
        }
        setColorSchemeColors(colors);
    }

    public void setProgressBackgroundColorSchemeResource(int colorRes) {
        setProgressBackgroundColorSchemeColor(ContextCompat.getColor(getContext(), colorRes));
    }

    public void setProgressBackgroundColorSchemeColor(int color) {
        // Only material headers take a background color; other styles ignore the call.
        if (mHeader instanceof RefreshMaterialImageView || mHeader instanceof RefreshMaterialLayout) {
            mHeaderView.setBackgroundColor(color);
        }
    }

    /**
     * @param start 收起时头部顶边位置
     * @param end   刷新时头部顶边位置
     */
    public void setProgressViewOffset(boolean scale, int start, int end) {
        mCustomOffset = true;
        mStartTop = start;
        // Kept as a distance from the collapsed top, because the header's top is getStartTop plus
        // mOffset: start -40 and end 60 give a refresh offset of 100.
        mRefreshOffset = end - start;
        requestLayout();
    }

    private int getStartTop() {
        // By default the collapsed header sits its full height above the top padding, just out of
        // view.
        return mCustomOffset ? mStartTop : -mHeader.getRefreshContainerHeight();
    }

    private int getRefreshOffset() {
        return mCustomOffset ? mRefreshOffset : mHeader.getRefreshOffsetEnd();
    }

    /**
     * Caches the first child that is not the header as the content; once one is found, children
     * added later are never considered.
     */
    private void ensureTarget() {
        if (mTarget == null) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (child != mHeaderView) {
                    mTarget = child;
                    break;
                }
            }
        }
    }

    /**
     * Moves the header to the last drawing slot and shifts the children after it back by one: with
     * 3 children and the header at index 0, slots 0, 1, 2 draw children 1, 2, 0.
     */
    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
        // 头部画在最上面
        int index = indexOfChild(mHeaderView);
        if (index < 0) {
            return i;
        }
        if (i == childCount - 1) {
            return index;
        }
        return i >= index ? i + 1 : i;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        ensureTarget();
        // The content is measured to fill the padded area exactly, whatever its own layout params
        // say.
        int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        int height = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        if (mTarget != null) {
            mTarget.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
        int headerWidth = mHeader.getRefreshContainerWidth();
        // A header width of 0 or less means the full padded width.
        int widthSpec = headerWidth > 0 ? MeasureSpec.makeMeasureSpec(headerWidth, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        mHeaderView.measure(widthSpec, MeasureSpec.makeMeasureSpec(mHeader.getRefreshContainerHeight(), MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        ensureTarget();
        int width = getMeasuredWidth();
        int left = getPaddingLeft();
        int top = getPaddingTop();
        if (mTarget != null) {
            // The content moves down with the header only when the header reports
            // isContentCanMove.
            int contentTop = top + (mHeader.isContentCanMove() ? mOffset : 0);
            mTarget.layout(left, contentTop, left + mTarget.getMeasuredWidth(), contentTop + mTarget.getMeasuredHeight());
        }
        int headerWidth = mHeaderView.getMeasuredWidth();
        // The header is centred horizontally. Example: a header height of 80 with default offsets
        // and mOffset 50 gives a top of paddingTop - 30, so 50px of the header show.
        int headerTop = top + getStartTop() + mOffset;
        mHeaderView.layout(width / 2 - headerWidth / 2, headerTop, width / 2 + headerWidth / 2, headerTop + mHeaderView.getMeasuredHeight());
    }

    /**
     * 内容是否还能向上滚（能滚时不触发下拉）
     */
    public boolean canChildScrollUp() {
        ensureTarget();
        // A negative direction asks whether the content can still scroll toward its top.
        return mTarget != null && mTarget.canScrollVertically(-1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        ensureTarget();
        // No pull starts while refreshing, during a nested scroll, or while the content can still
        // scroll up; the child then keeps every event.
        if (!isEnabled() || mRefreshing || mNestedScrollInProgress || canChildScrollUp()) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mActivePointerId = ev.getPointerId(0);
                mBeingDragged = false;
                mInitialDownY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE: {
                int index = ev.findPointerIndex(mActivePointerId);
                if (index < 0) {
                    return false;
                }
                // Once the slop is passed this returns true, which takes the rest of the gesture
                // from the child into onTouchEvent.
                startDragging(ev.getY(index));
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mBeingDragged = false;
                mActivePointerId = -1;
                break;
        }
        return mBeingDragged;
    }

    private void startDragging(float y) {
        // Only downward travel beyond the slop counts. mInitialMotionY is set at the slop
        // boundary, so the overscroll starts at 0: a down at 100 with slop 8 and a move to 120
        // gives (120 - 108) * 0.5 = 6.
        if (y - mInitialDownY > mTouchSlop && !mBeingDragged) {
            mInitialMotionY = mInitialDownY + mTouchSlop;
            mBeingDragged = true;
            cancelAnimator();
            mHeaderView.setVisibility(View.VISIBLE);
            mHeader.onDragStart();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isEnabled() || mRefreshing || mNestedScrollInProgress || canChildScrollUp()) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mActivePointerId = ev.getPointerId(0);
                mBeingDragged = false;
                mInitialDownY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE: {
                int index = ev.findPointerIndex(mActivePointerId);
                if (index < 0) {
                    return false;
                }
                float y = ev.getY(index);
                startDragging(y);
                if (mBeingDragged) {
                    float overscroll = (y - mInitialMotionY) * DRAG_RATE;
                    if (overscroll > 0) {
                        moveSpinner(overscroll);
                    } else {
                        // Pulling back above the start point returns false and leaves the header
                        // where it is.
                        return false;
                    }
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                int index = ev.findPointerIndex(mActivePointerId);
                if (index < 0) {
                    return false;
                }
                if (mBeingDragged) {
                    float overscroll = (ev.getY(index) - mInitialMotionY) * DRAG_RATE;
                    mBeingDragged = false;
                    finishSpinner(overscroll);
                }
                mActivePointerId = -1;
                return false;
            }
            case MotionEvent.ACTION_CANCEL:
                if (mBeingDragged) {
                    mBeingDragged = false;
                    // A cancelled gesture passes 0, so for any positive drag distance it collapses
                    // rather than refreshes.
                    finishSpinner(0);
                }
                return false;
        }
        return true;
    }

    private void moveSpinner(float overscroll) {
        // Kept at least 1 so the divisions are safe. With a total of 100, an overscroll of 80
        // gives offset 80 and dragPercent 0.8. An overscroll of 160 gives extra 60, offset
        // min(160, 100 + 30) = 130, dragPercent 1 and 0.6 as the second argument.
        int total = Math.max(1, mHeader.getTotalDragDistance());
        float dragPercent = Math.min(1f, overscroll / total);
        float extra = Math.max(0, overscroll - total);
        // 超过触发距离后阻力加大
        float offset = Math.min(overscroll, total + extra / 2);
        mHeaderView.setVisibility(View.VISIBLE);
        setOffset((int) offset);
        mHeader.onDragDown(dragPercent, extra / total);
    }

    private void finishSpinner(float overscroll) {
        // Compared with the raw drag distance, not with the guarded value used in moveSpinner.
        if (overscroll > mHeader.getTotalDragDistance()) {
            startRefreshing(true);
        } else {
            animateOffsetTo(0, new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    resetHeader();
                }
            });
        }
    }

    private void setOffset(int offset) {
        if (mOffset != offset) {
            mOffset = offset;
            requestLayout();
        }
    }

    /**
     * Listeners are removed before cancel, because cancel also fires onAnimationEnd, which would
     * otherwise reset the header or report a refresh for an animation that has been replaced.
     */
    private void cancelAnimator() {
        if (mAnimator != null) {
            mAnimator.removeAllListeners();
            mAnimator.cancel();
            mAnimator = null;
        }
    }

    private void animateOffsetTo(final int to, Animator.AnimatorListener listener) {
        cancelAnimator();
        final int from = mOffset;
        // Animates a fraction from 0 to 1 and interpolates from the offset captured at the start:
        // going from 130 to 0, a fraction of 0.5 gives offset 65.
        mAnimator = ValueAnimator.ofFloat(0f, 1f);
        mAnimator.setDuration(ANIMATE_DURATION);
        mAnimator.setInterpolator(new DecelerateInterpolator(2f));
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float f = (Float) animation.getAnimatedValue();
                setOffset((int) (from + (to - from) * f));
                mHeader.onAnimateToCorrectPostion(f);
            }
        });
        if (listener != null) {
            mAnimator.addListener(listener);
        }
        mAnimator.start();
    }

    private void startRefreshing(final boolean notify) {
        // Set before the animation starts, so touches and nested scrolls are refused while the
        // header moves to the refresh position.
        mRefreshing = true;
        mHeaderView.setVisibility(View.VISIBLE);
        // notify is true for a released gesture and false for setRefreshing(true); only the
        // code-started case tells the header so, and only the gesture case calls the listener.
        if (!notify) {
            mHeader.onAutoPreRefreshing();
        }
        animateOffsetTo(getRefreshOffset(), new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mHeader.onRefreshing();
                if (notify && mListener != null) {
                    int delay = mHeader.getNotifyRefreshDelayMillis();
                    if (delay > 0) {
                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Checked again after the delay, so a refresh stopped meanwhile
                                // with setRefreshing(false) never reaches the listener.
                                if (mRefreshing && mListener != null) {
                                    mListener.onRefresh();
                                }
                            }
                        }, delay);
                    } else {
                        mListener.onRefresh();
                    }
                }
            }
        });
    }

    private void resetHeader() {
        // The header is reset before it is hidden, and setOffset(0) lays the content out at the
        // top again.
        mHeader.reset();
        mHeaderView.setVisibility(View.GONE);
        setOffset(0);
    }

    /**
     * 代码设置刷新状态；设为true时不回调OnRefreshListener
     */
    public void setRefreshing(boolean refreshing) {
        // Repeated calls with the same state do nothing, so no animation restarts.
        if (refreshing == mRefreshing) {
            return;
        }
        if (refreshing) {
            startRefreshing(false);
        } else {
            // Cleared at once, so gestures are accepted again while the header is still
            // collapsing.
            mRefreshing = false;
            animateOffsetTo(0, new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    resetHeader();
                }
            });
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Disabling the layout while a pulled header is not refreshing snaps it back without
        // animation; a refreshing header stays where it is.
        if (!enabled && !mRefreshing && mOffset != 0) {
            cancelAnimator();
            resetHeader();
        }
    }

    // 嵌套滚动：内容到顶后继续下拉的距离交给头部

    @Override
    public boolean onStartNestedScroll(View child, View target, int nestedScrollAxes) {
        // Takes only vertical nested scrolls, and none while refreshing or disabled.
        return isEnabled() && !mRefreshing && (nestedScrollAxes & ViewCompat.SCROLL_AXIS_VERTICAL) != 0;
    }

    @Override
    public void onNestedScrollAccepted(View child, View target, int axes) {
        super.onNestedScrollAccepted(child, target, axes);
        mTotalUnconsumed = 0;
        mNestedScrollInProgress = true;
    }

    @Override
    public void onNestedPreScroll(View target, int dx, int dy, int[] consumed) {
        // When the user scrolls back up while nested scrolling is pulling the header, this layout
        // consumes that scroll first to shrink the header: with 50 pending and dy 80 it consumes
        // 50, the header returns to 0, and 30 is left to the content.
        if (dy > 0 && mTotalUnconsumed > 0) {
            if (dy > mTotalUnconsumed) {
                consumed[1] = (int) mTotalUnconsumed;
                mTotalUnconsumed = 0;
            } else {
                mTotalUnconsumed -= dy;
                consumed[1] = dy;
            }
            moveSpinner(mTotalUnconsumed);
        }
    }

    @Override
    public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        // Downward pull that the content could not consume at its top (negative dy) becomes header
        // offset one to one, without DRAG_RATE; the first such pull tells the header that a drag
        // started.
        if (dyUnconsumed < 0 && !canChildScrollUp()) {
            if (mTotalUnconsumed == 0) {
                mHeader.onDragStart();
            }
            mTotalUnconsumed += Math.abs(dyUnconsumed);
            moveSpinner(mTotalUnconsumed);
        }
    }

    @Override
    public void onStopNestedScroll(View target) {
        super.onStopNestedScroll(target);
        mNestedScrollInProgress = false;
        // Ending the nested scroll acts like releasing a touch pull with the accumulated amount.
        if (mTotalUnconsumed > 0) {
            finishSpinner(mTotalUnconsumed);
            mTotalUnconsumed = 0;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops a running animation so it no longer changes the offset after detach; no end
        // callback runs, because its listeners are removed first.
        cancelAnimator();
    }
}
