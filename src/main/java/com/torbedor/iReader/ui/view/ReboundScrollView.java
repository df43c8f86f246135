/*
 * ScrollView whose first child can be dragged past the top or bottom edge and springs back on
 * release. onTouchEvent sends each event through handleTouchMove when the over-scroll mode allows
 * it, then to ScrollView. Each move at an edge shifts the child by a third of the finger delta and
 * saves its first position in originalRect. On up or cancel, reboundToOrigin animates the child
 * back and clears that rect.
 */
package com.torbedor.iReader.ui.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ScrollView;

/**
 * 可回弹的 ScrollView
 * 具有顶部和底部回弹效果
 * 回弹目标为 ScrollView 的第一个子 View
 */
public class ReboundScrollView extends ScrollView {
    public static final String TAG = "ReboundScrollView";
    private View contentView;
    /**
     * Holds the Y of the previous event, not only of the down; every move resets it, so each step
     * uses the delta since the last one.
     */
    private float touchDownY;
    /**
     * Empty while the child is at its layout position; holds that position while the child is
     * displaced.
     */
    private Rect originalRect = new Rect();

    /**
     * Field initialisers run before the constructor bodies, so this listener exists when
     * initGestureDetector builds the detector.
     */
    private GestureDetector.SimpleOnGestureListener gestureListener = new ReboundScrollDetector(this);
    private GestureDetector gestureDetector;

    public ReboundScrollView(Context context) {
        super(context);
        initGestureDetector();
    }

    public ReboundScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initGestureDetector();
    }

    public ReboundScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initGestureDetector();
    }

    //注意，三个构造方法都要调用 initGestureDetector
    private void initGestureDetector() {
        gestureDetector = new GestureDetector(this.getContext(), gestureListener);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Only the first child is tracked; with no children, contentView stays null and the
        // rebound handling is skipped.
        if (getChildCount() > 0) {
            contentView = getChildAt(0);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        //按下时得到 Y 坐标
        if (MotionEvent.ACTION_DOWN == ev.getAction()) {
            touchDownY = ev.getY();
        }

        //手势检测器处理了事件且 contentView 高度等于 ScrollView 高度时拦截事件
        return gestureDetector.onTouchEvent(ev) && contentView != null && contentView.getMeasuredHeight() == getHeight() || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (contentView != null && canOverScroll()) {
            handleTouchMove(ev);
        }
        return super.onTouchEvent(ev);
    }

    /**
     * 处理触屏 up 和 move 事件
     */
    public void handleTouchMove(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                //手指抬起时判断 contentView 的位置是否在原位置，不在则动画回弹到原位置
                if (isContentMoved()) {
                    reboundToOrigin();
                }
                break;

            case MotionEvent.ACTION_MOVE:
                float moveY = ev.getY();
                int diffY = (int) (moveY - touchDownY);
                //过滤 diffY 为 0 的数据，并判断是否在 ScrollView 顶部或底部
                if (Math.abs(diffY) != 0 && (isAtEdge(diffY) || isContentNotScrollable())) {
                    if (originalRect.isEmpty()) {
                        //记录 contentView 的原位置
                        originalRect.set(contentView.getLeft(), contentView.getTop(), contentView.getRight(), contentView.getBottom());
                    }
                    //不断更新 contentView 的位置坐标
                    //每次移动的坐标变化是手指移动坐标的 1/3，这就有种在拉皮筋的感觉
                    contentView.layout(contentView.getLeft(), contentView.getTop() + (diffY / 3), contentView.getRight(),
                            contentView.getBottom() + (diffY / 3));
                }
                touchDownY = moveY;
                break;
        }
    }

    /**
     * 通过动画使 contentView 回弹到原位置
     */
    public void reboundToOrigin() {
        //TranslateAnimation(fromXDelta, toXDelta, fromYDelta, toYDelta)
        TranslateAnimation transAni = new TranslateAnimation(0, 0, contentView.getTop() - originalRect.top, 0);
        // The child is laid back at originalRect at once, while the animation runs from the old
        // offset to zero over 200 ms. originalRect must be set before this call.
        transAni.setDuration(200);
        contentView.startAnimation(transAni);
        contentView.layout(originalRect.left, originalRect.top, originalRect.right, originalRect.bottom);
        originalRect.setEmpty();
    }

    /**
     * 判断 contentView 是否已离开原位置
     */
    public boolean isContentMoved() {
        return !originalRect.isEmpty();
    }

    /**
     * 即是否在 ScrollView 顶部或底部
     * 在顶部时，如果 diffy > 0，则明显继续滚动不了，只能产生回弹
     * 在底部时，如果 diffy < 0，则明显继续滚动不了，只能产生回弹
     */
    private boolean isAtEdge(int diffY) {
        // Content 1500 high in a view 1000 high gives 500, so an upward drag at scrollY 500 counts
        // as the bottom edge.
        int maxDistance = contentView.getMeasuredHeight() - this.getHeight();
        int scrollDistance = this.getScrollY();
        return (scrollDistance == 0 && diffY > 0) || (scrollDistance == maxDistance && diffY < 0);
    }

    /**
     * contentView 是否不可滚动
     * 为了支持在一个高度固定的 ScrollView 中的回弹
     * 当整个 contentView 的高度等于 ScrollView 的高度时，我们就将其视为在“顶部”和“底部”状态
     */
    private boolean isContentNotScrollable() {
        return contentView.getMeasuredHeight() == this.getHeight();
    }

    private boolean canOverScroll() {
        // OVER_SCROLL_ALWAYS allows the rebound, OVER_SCROLL_IF_CONTENT_SCROLLS allows it only
        // when the child is taller than the padded viewport, and OVER_SCROLL_NEVER blocks it.
        return getOverScrollMode() == View.OVER_SCROLL_ALWAYS
            || (getOverScrollMode() == View.OVER_SCROLL_IF_CONTENT_SCROLLS && getOverScrollRange() > 0);
    }

    private int getOverScrollRange() {
        if (getChildCount() > 0) {
            View child = this.getChildAt(0);
            // For example, a child 1200 high in a view 1000 high with 20 padding top and bottom
            // gives 1200 − 960 = 240.
            return Math.max(0, child.getHeight() - (getHeight() - getPaddingBottom() - getPaddingTop()));
        }
        return 0;
    }
}
