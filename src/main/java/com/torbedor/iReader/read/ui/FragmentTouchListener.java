/*
 * Sends each touch on the reading view to one consumer. With two or more pointers, the order is a
 * zooming or dragged in-book image, then the gallery, then a two-finger press accepted by the
 * layout core. Single pointers go to the gallery when it claims them, and otherwise to the gesture
 * detector. Copies of the opening down or pointer-down event are kept in fragment fields, replayed
 * once to a consumer that claims the gesture later, and then recycled.
 */
package com.torbedor.iReader.read.ui;

import android.view.MotionEvent;
import android.view.View;

class FragmentTouchListener implements View.OnTouchListener {
    final BookBrowserFragment fragment;
    FragmentTouchListener(BookBrowserFragment fragment) {
        this.fragment = fragment;
    }
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The text-to-speech controller hears every touch, even one that is later ignored.
        fragment.ttsController.onUserTouch();
        int action = event.getAction();
        // Masking with 255 drops the pointer index bits and leaves only the action kind, as
        // MotionEvent.ACTION_MASK does.
        int actionMask = action & 255;
        if (actionMask == MotionEvent.ACTION_DOWN && fragment.readWidget != null) {
            fragment.readWidget.closeMenu();
        }
        int pointerCount = event.getPointerCount();
        if (pointerCount > 1) {
            if (fragment.mImageViewInBook != null && (fragment.mImageViewInBook.isZooming() || fragment.mImageViewInBook.isDragging())) {
                if (fragment.lastTouchEvent != null) {
                    fragment.mImageViewInBook.handleTouch(v, fragment.lastTouchEvent);
                    fragment.lastTouchEvent.recycle();
                    fragment.lastTouchEvent = null;
                }
                boolean ret = fragment.mImageViewInBook.handleTouch(v, event);
                int actionMask2 = event.getAction() & 255;
                // Cancel (3), down (0), up (1) and pointer up (6) end the image's touching state.
                if (actionMask2 == 3 || actionMask2 == 0 || actionMask2 == 1 || actionMask2 == 6) {
                    fragment.mImageViewInBook.setTouching(false);
                }
                return ret;
            } else if (fragment.galleryManager != null && fragment.galleryManager.getTouchHandler() != null) {
                if (fragment.mLastMotionEvent != null) {
                    fragment.galleryManager.getTouchHandler().onTouchEvent(fragment.mLastMotionEvent);
                    fragment.mLastMotionEvent.recycle();
                    fragment.mLastMotionEvent = null;
                }
                return fragment.galleryManager.getTouchHandler().onTouchEvent(event);
            } else if (actionMask == MotionEvent.ACTION_POINTER_DOWN && pointerCount == 2 && fragment.layoutCore.onTwoFingerPress((int) event.getX(0), (int) event.getY(0), (int) event.getX(1), (int) event.getY(1))) {
                if (actionMask == MotionEvent.ACTION_POINTER_DOWN) {
                    // The event itself is changed to cancel (3), so the gesture detector drops its
                    // current gesture; the stored copies are set back to pointer down (5) for
                    // later replay.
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
            // The gallery takes a single-pointer event when it asks to intercept, or when a
            // gesture it already owns continues past its down event.
            if (fragment.galleryManager != null && ((event.getAction() != MotionEvent.ACTION_DOWN && fragment.isGalleryTouching) || fragment.galleryManager.shouldIntercept(event))) {
                if (fragment.mDownEvent != null) {
                    fragment.galleryManager.handleTouch(fragment.mDownEvent);
                    fragment.mDownEvent.recycle();
                    fragment.mDownEvent = null;
                }
                boolean ret2 = fragment.galleryManager.handleTouch(event);
                if (ret2) {
                    // isGalleryTouching stays true until up, cancel or outside ends the gesture.
                    fragment.isGalleryTouching = !(event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_OUTSIDE);
                    return ret2;
                }
            } else {
                fragment.isGalleryTouching = false;
            }
            // Each single-pointer down is saved so the gallery can receive it if it starts
            // intercepting later in the gesture.
            if (actionMask == MotionEvent.ACTION_DOWN && pointerCount == 1) {
                fragment.mDownEvent = MotionEvent.obtain(event);
                fragment.mDownEvent.setAction(0);
            }
        }
        // While the fee window shows, the gesture detector never sees the event, and the touch is
        // reported as unhandled.
        if (fragment.isFeeWindowShowing()) {
            return false;
        }
        return fragment.mGestureDetector.onTouchEvent(event);
    }
}
