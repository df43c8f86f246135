/*
 * Lets the user keep pulling the first child leftwards once it has scrolled to its right end. The
 * child follows the finger at half speed, the listener hears when the pull crosses 60 dp, and
 * letting go past that point calls jump while the child springs back. onInterceptTouchEvent
 * decides when to take over a gesture, and onTouchEvent moves the child and resets it. The two
 * methods share mDownX, mDragging and mReached.
 */
package com.torbedor.iReader.ui.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * 横向列表滑到最右后继续左拉：超过临界距离时提示，松手后触发跳转；内容回弹
 */
public class LeftSlideMoreLayout extends FrameLayout {

    /**
     * reachCritical fires each time the pull crosses the threshold in either direction; jump fires
     * only on a release past it.
     */
    public interface IInteractListener {
        void jump();

        void reachCritical(boolean reached);
    }

    /**
     * The content moves half as far as the finger.
     */
    private static final float DRAG_RATE = .5f;

    private IInteractListener mListener;
    private final int mTouchSlop;
    /**
     * Threshold in pixels, measured on the content's translation after DRAG_RATE is applied.
     */
    private final int mCriticalDistance;
    private float mDownX;
    private float mDownY;
    private boolean mDragging;
    private boolean mReached;

    public LeftSlideMoreLayout(Context context) {
        this(context, null);
    }

    public LeftSlideMoreLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // At density 3 this is 180 px of translation, so the finger must travel 360 px to the
        // left.
        mCriticalDistance = (int) (60 * getResources().getDisplayMetrics().density);
    }

    public void setInteractListener(IInteractListener listener) {
        mListener = listener;
    }

    private View getContent() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        View content = getContent();
        if (content == null) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - mDownX;
                float dy = ev.getY() - mDownY;
                // Takes over only for a leftward move beyond the touch slop that is more
                // horizontal than vertical, and only when the child cannot scroll further right.
                if (-dx > mTouchSlop && Math.abs(dx) > Math.abs(dy) && !content.canScrollHorizontally(1)) {
                    mDragging = true;
                    // Moves the origin to the capture point so the translation starts at zero
                    // instead of jumping by the slop.
                    mDownX = ev.getX();
                }
                break;
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        View content = getContent();
        if (content == null || !mDragging) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE: {
                // min(0, …) keeps the content from moving right; a finger 100 px left of the
                // origin gives an offset of -50.
                float offset = Math.min(0, (ev.getX() - mDownX) * DRAG_RATE);
                content.setTranslationX(offset);
                boolean reached = -offset >= mCriticalDistance;
                // The listener is told only when the state changes, not on every move.
                if (reached != mReached) {
                    mReached = reached;
                    if (mListener != null) {
                        mListener.reachCritical(reached);
                    }
                }
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                // Read before mReached is cleared below; a CANCEL never jumps, even past the
                // threshold.
                boolean jump = mReached && ev.getActionMasked() == MotionEvent.ACTION_UP;
                mDragging = false;
                // Springs the content back to its resting place over 200 ms.
                content.animate().translationX(0).setDuration(200).start();
                if (mReached) {
                    mReached = false;
                    if (mListener != null) {
                        mListener.reachCritical(false);
                    }
                }
                if (jump && mListener != null) {
                    mListener.jump();
                }
                return true;
            }
        }
        // Any other action during a drag is consumed so it does not reach the default handling.
        return true;
    }
}
