/*
 * Treats a scroll step as handled only when it moves more vertically than sideways. dx 8, dy 5
 * returns false, and so do ties.
 */
package com.torbedor.iReader.ui.view;

import android.view.GestureDetector;
import android.view.MotionEvent;

class ReboundScrollDetector extends GestureDetector.SimpleOnGestureListener {
    final ReboundScrollView scrollView;

    ReboundScrollDetector(ReboundScrollView view) {
        scrollView = view;
    }


    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return Math.abs(distanceX) < Math.abs(distanceY);
    }
}
