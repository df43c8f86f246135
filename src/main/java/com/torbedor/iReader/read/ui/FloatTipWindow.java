package com.torbedor.iReader.read.ui;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * A tip floating over the page at a place of its anchor; it follows the anchor when the page
 * moves or the window size changes.
 */
class FloatTipWindow extends PopupWindow {
    private final View mAnchor;
    private final int mX;
    private final int mY;
    private int mOffsetY;

    FloatTipWindow(View content, View anchor, int x, int y) {
        super(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mAnchor = anchor;
        mX = x;
        mY = y;
    }

    void show() {
        showAtLocation(mAnchor, Gravity.NO_GRAVITY, mX, mY + mOffsetY);
    }

    /** Puts the tip back at its place, after a change of the window's size. */
    void relocate() {
        update(mX, mY + mOffsetY, -1, -1);
    }

    /** Moves the tip by the page's vertical offset. */
    void updateOffset(int offsetY) {
        mOffsetY = offsetY;
        if (isShowing()) {
            relocate();
        }
    }
}
