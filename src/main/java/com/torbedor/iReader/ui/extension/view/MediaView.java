/*
 * A VideoView that can be held at a fixed pixel size and reports when it becomes shown or hidden.
 * onMeasure uses the size from setVideoScale only when both values are positive, otherwise
 * VideoView measures as usual. Changes to window visibility and to the visibility of this view or
 * an ancestor all feed notifyShown. notifyShown calls the listener only when the shown state
 * actually flips.
 */
package com.torbedor.iReader.ui.extension.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * 书内视频：按给定尺寸显示，显示和隐藏时回调
 */
public class MediaView extends VideoView {

    public interface VideoShowHideListener {
        void onShow();

        void onHide();
    }

    private int mVideoWidth;
    private int mVideoHeight;
    private VideoShowHideListener mShowHideListener;

    public MediaView(Context context) {
        super(context);
    }

    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Requests layout so the new size applies; 0 for either value returns to normal measuring.
     */
    public void setVideoScale(int width, int height) {
        mVideoWidth = width;
        mVideoHeight = height;
        requestLayout();
    }

    public int getVideoWidth() {
        return mVideoWidth;
    }

    public int getVideoHeight() {
        return mVideoHeight;
    }

    public void setVideoShowHideListener(VideoShowHideListener listener) {
        mShowHideListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mVideoWidth > 0 && mVideoHeight > 0) {
            // A fixed size ignores the parent's measure specs entirely.
            setMeasuredDimension(mVideoWidth, mVideoHeight);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // isShown does not cover the window being hidden, so the window's own visibility is
        // checked as well.
        notifyShown(visibility == VISIBLE && isShown());
    }

    @Override
    protected void onVisibilityChanged(android.view.View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        notifyShown(isShown());
    }

    /**
     * The last state reported. It starts false, so a first shown state triggers onShow while a
     * first hidden state triggers nothing.
     */
    private boolean mShownNotified;

    private void notifyShown(boolean shown) {
        // With no listener the new state is not recorded either, and repeated identical states are
        // dropped.
        if (mShowHideListener == null || shown == mShownNotified) {
            return;
        }
        mShownNotified = shown;
        if (shown) {
            mShowHideListener.onShow();
        } else {
            mShowHideListener.onHide();
        }
    }
}
