package com.torbedor.iReader.read.ui;

import android.view.MotionEvent;
import android.view.View;

/**
 * Multi-touch goes to the fee window, the gallery or a two-finger press. Single touch goes to the
 * gallery when it claims the stream, and the rest goes to the gesture detector unless the fee
 * window is showing.
 */
class FragmentTouchListener implements View.OnTouchListener {
    final BookBrowserFragment fragment;
    FragmentTouchListener(BookBrowserFragment fragment) {
        this.fragment = fragment;
    }
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        fragment.ttsController.onUserTouch();
        int action = event.getAction();
        // Masking with 255 drops the pointer index: 0 is down, 1 up, 3 cancel, 4 outside, 5
        // pointer down, 6 pointer up.
        int actionMask = action & 255;
        if (actionMask == 0 && fragment.readWidget != null) {
            fragment.readWidget.closeMenu();
        }
        int pointerCount = event.getPointerCount();
        if (pointerCount > 1) {
            if (fragment.feeWindow != null && (fragment.feeWindow.isZooming() || fragment.feeWindow.isDragging())) {
                // Replay the saved pointer-down first so the fee window sees the gesture start.
                // Recycle it because it came from MotionEvent.obtain.
                if (fragment.lastTouchEvent != null) {
                    fragment.feeWindow.handleTouch(v, fragment.lastTouchEvent);
                    fragment.lastTouchEvent.recycle();
                    fragment.lastTouchEvent = null;
                }
                boolean ret = fragment.feeWindow.handleTouch(v, event);
                int actionMask2 = event.getAction() & 255;
                // Cancel, down, up or pointer-up ends the fee window's touching state.
                if (actionMask2 == 3 || actionMask2 == 0 || actionMask2 == 1 || actionMask2 == 6) {
                    fragment.feeWindow.setTouching(false);
                }
                return ret;
            } else if (fragment.galleryManager != null && fragment.galleryManager.getTouchHandler() != null) {
                if (fragment.mLastMotionEvent != null) {
                    fragment.galleryManager.getTouchHandler().onTouchEvent(fragment.mLastMotionEvent);
                    fragment.mLastMotionEvent.recycle();
                    fragment.mLastMotionEvent = null;
                }
                return fragment.galleryManager.getTouchHandler().onTouchEvent(event);
            } else if (actionMask == 5 && pointerCount == 2 && fragment.layoutCore.onTwoFingerPress((int) event.getX(0), (int) event.getY(0), (int) event.getX(1), (int) event.getY(1))) {
                if (actionMask == 5) {
                    event.setAction(3);
                    fragment.mGestureDetector.onTouchEvent(event);
                }
                fragment.lastTouchEvent = MotionEvent.obtain(event);
                fragment.lastTouchEvent.setAction(5);
                fragment.mLastMotionEvent = MotionEvent.obtain(event);
                fragment.mLastMotionEvent.setAction(5);
                return true;
            }
        }
        if (pointerCount == 1) {
            // The gallery keeps the stream once it took a non-down event, or when it asks to
            // intercept. The stored down event is replayed to it first.
            if (fragment.galleryManager != null && ((event.getAction() != 0 && fragment.isTtsRunning) || fragment.galleryManager.shouldIntercept(event))) {
                if (fragment.mDownEvent != null) {
                    fragment.galleryManager.handleTouch(fragment.mDownEvent);
                    fragment.mDownEvent.recycle();
                    fragment.mDownEvent = null;
                }
                boolean ret2 = fragment.galleryManager.handleTouch(event);
                if (ret2) {
                    // isTtsRunning stays true until up, cancel or outside ends the gesture.
                    fragment.isTtsRunning = (event.getAction() == 3 || event.getAction() == 1 || event.getAction() == 4) ? false : true;
                    return ret2;
                }
            } else {
                fragment.isTtsRunning = false;
            }
            // Every single-finger down is stored for a later gallery replay.
            if (actionMask == 0 && pointerCount == 1) {
                fragment.mDownEvent = MotionEvent.obtain(event);
                fragment.mDownEvent.setAction(0);
            }
        }
        if (fragment.isFeeWindowShowing()) {
            return false;
        }
        return fragment.mGestureDetector.onTouchEvent(event);
    }
}
