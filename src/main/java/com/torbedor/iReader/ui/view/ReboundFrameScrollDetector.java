/*
 * Gesture listener for a ReboundScrollView: onScroll returns true only when the vertical step is
 * larger than the horizontal one. dx 3, dy 10 gives true; equal distances give false.
 */
package com.torbedor.iReader.ui.view;

import android.view.GestureDetector;
import android.view.MotionEvent;

class ReboundFrameScrollDetector extends GestureDetector.SimpleOnGestureListener {
    final ReboundScrollView frameLayout;

    ReboundFrameScrollDetector(ReboundScrollView layout) {
        frameLayout = layout;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return Math.abs(distanceX) < Math.abs(distanceY);
    }
}
