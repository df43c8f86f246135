/*
 * Web view that, once nested scrolling is switched on, splits each vertical drag between a
 * nested-scrolling parent and itself. The parent gets the delta first, the page scrolls with what
 * is left, and any part the page could not scroll is offered back to the parent. Because the
 * parent may move the view on screen, a copy of each event is shifted by the accumulated offset so
 * the page sees steady coordinates. Nested scrolling is off after construction.
 */
package com.torbedor.iReader.online.ui;

import android.content.Context;
import android.support.v4.view.NestedScrollingChild;
import android.support.v4.view.NestedScrollingChildHelper;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.torbedor.iReader.ui.view.AbsDownloadWebView;

/**
 * 支持嵌套滑动的WebView：竖向滑动先交给嵌套滑动的父布局处理，剩下的再由网页自己滚动
 */
public class NestedWebView extends AbsDownloadWebView implements NestedScrollingChild {
    /**
     * Filled by the helper with how far the view moved in the window during a dispatch; index 1 is
     * the vertical part.
     */
    private final int[] mScrollOffset = new int[2];
    /**
     * Filled with how much of the pre-scroll the parent took; index 1 is the vertical part.
     */
    private final int[] mScrollConsumed = new int[2];
    private int mLastY;
    /**
     * Total vertical shift of the view during the current gesture; reset on each down event.
     */
    private int mNestedOffsetY;
    private NestedScrollingChildHelper mChildHelper;

    public NestedWebView(Context context) {
        super(context);
        initNested();
    }

    public NestedWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initNested();
    }

    private void initNested() {
        mChildHelper = new NestedScrollingChildHelper(this);
        // Off by default; callers must enable it before onTouchEvent takes the nested path.
        setNestedScrollingEnabled(false);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isNestedScrollingEnabled()) {
            // With nesting off, the original event goes straight to the web view.
            return super.onTouchEvent(ev);
        }
        // A copy is changed and passed on, leaving the caller's event untouched; the copy is
        // recycled at the end.
        MotionEvent event = MotionEvent.obtain(ev);
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            mNestedOffsetY = 0;
        }
        int eventY = (int) ev.getY();
        event.offsetLocation(0, mNestedOffsetY);
        boolean result;
        switch (action) {
            case MotionEvent.ACTION_MOVE:
                // Positive when the finger moves up. Example: last 500 and now 470 give 30; if the
                // parent consumes 10, the page is left with 20.
                int deltaY = mLastY - eventY;
                if (dispatchNestedPreScroll(0, deltaY, mScrollConsumed, mScrollOffset)) {
                    deltaY -= mScrollConsumed[1];
                    event.offsetLocation(0, -mScrollOffset[1]);
                    mNestedOffsetY += mScrollOffset[1];
                }
                // Stored relative to the view's new position, so the next delta does not count the
                // view's own movement.
                mLastY = eventY - mScrollOffset[1];
                int oldY = getScrollY();
                result = super.onTouchEvent(event);
                // What the page actually scrolled; deltaY minus this is the leftover offered to
                // the parent.
                int scrolledDeltaY = getScrollY() - oldY;
                if (dispatchNestedScroll(0, scrolledDeltaY, 0, deltaY - scrolledDeltaY, mScrollOffset)) {
                    event.offsetLocation(0, mScrollOffset[1]);
                    mNestedOffsetY += mScrollOffset[1];
                    mLastY -= mScrollOffset[1];
                }
                break;
            case MotionEvent.ACTION_DOWN:
                // Down is passed on before the nested scroll starts, so the web view sees the
                // gesture from its first event.
                result = super.onTouchEvent(event);
                mLastY = eventY;
                startNestedScroll(ViewCompat.SCROLL_AXIS_VERTICAL);
                break;
            // Up, cancel and every other action end the nested scroll.
            default:
                result = super.onTouchEvent(event);
                stopNestedScroll();
                break;
        }
        event.recycle();
        return result;
    }

    @Override
    public void setNestedScrollingEnabled(boolean enabled) {
        // While the helper is still null, as during the superclass constructor, the call goes to
        // the framework version.
        if (mChildHelper == null) {
            super.setNestedScrollingEnabled(enabled);
            return;
        }
        mChildHelper.setNestedScrollingEnabled(enabled);
    }

    @Override
    public boolean isNestedScrollingEnabled() {
        // Reports false until the helper exists.
        return mChildHelper != null && mChildHelper.isNestedScrollingEnabled();
    }

    @Override
    public boolean startNestedScroll(int axes) {
        return mChildHelper.startNestedScroll(axes);
    }

    @Override
    public void stopNestedScroll() {
        mChildHelper.stopNestedScroll();
    }

    @Override
    public boolean hasNestedScrollingParent() {
        return mChildHelper.hasNestedScrollingParent();
    }

    @Override
    public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed,
                                        int[] offsetInWindow) {
        return mChildHelper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow);
    }

    @Override
    public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow) {
        return mChildHelper.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow);
    }

    @Override
    public boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed) {
        return mChildHelper.dispatchNestedFling(velocityX, velocityY, consumed);
    }

    @Override
    public boolean dispatchNestedPreFling(float velocityX, float velocityY) {
        return mChildHelper.dispatchNestedPreFling(velocityX, velocityY);
    }
}
