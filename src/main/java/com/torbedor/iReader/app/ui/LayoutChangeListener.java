/*
 * On each global layout pass, moves the activity's bottom views so their bottom edge lands at the
 * lesser of their parent's bottom and the navigation bar's top. It also pushes top views down
 * below a visible status bar, then calls onGlobalLayoutChanged. With no decor view it returns
 * early, skipping the callback as well.
 */
package com.torbedor.iReader.app.ui;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.ArrayList;

class LayoutChangeListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final ActivityBase activity;


    LayoutChangeListener(ActivityBase activity) {
        this.activity = activity;
    }

    @Override
    public void onGlobalLayout() {
        if (activity.mDecorView == null) {
            return;
        }
        View navigationBarView = activity.mDecorView.findViewById(android.R.id.navigationBarBackground);
        ArrayList<View> bottomView = activity.getBottomView();
        if (navigationBarView != null && bottomView != null) {
            int navigationBarTop = navigationBarView.getTop();
            for (int i = 0; i < bottomView.size(); i++) {
                View view = bottomView.get(i);
                if (view != null) {
                    int top = view.getBottom();
                    // The parent is cast to View, so each bottom view must sit inside a View
                    // parent.
                    int bottom = ((View) view.getParent()).getBottom();
                    bottom = Math.min(navigationBarTop, bottom);
                    // A zero edge on either side leaves the view in place. Otherwise the offset
                    // can move up or down: view bottom 1900, parent bottom 2000 and bar top 1920
                    // give +20.
                    if (top != 0 && bottom != 0) {
                        view.offsetTopAndBottom(bottom - top);
                    }
                }
            }
        }
        View statusBarView = activity.mDecorView.findViewById(android.R.id.statusBarBackground);
        ArrayList<View> topView = activity.getTopView();
        if (statusBarView != null && statusBarView.getVisibility() == View.VISIBLE) {
            Rect rect = new Rect();
            if (topView != null) {
                for (int i = 0; i < topView.size(); i++) {
                    View view = topView.get(i);
                    if (view != null) {
                        view.getGlobalVisibleRect(rect);
                        int top = rect.top;
                        int statusBarBottom = statusBarView.getBottom();
                        // Views only ever move down. With a status bar bottom of 60, a view at top
                        // 0 gets +60, while one already at 80 gets 0.
                        int realTop = Math.max(statusBarBottom, top);
                        view.offsetTopAndBottom(realTop - top);
                    }
                }
            }
        }

        activity.onGlobalLayoutChanged(activity.mDecorView);
    }
}
