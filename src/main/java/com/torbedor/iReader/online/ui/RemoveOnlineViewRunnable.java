/*
 * When the web view's parent has more than two children, removes the activity's error page from it
 * and passes that page to the parent's setSwipeableChildren. The parent is redrawn in either case.
 */
package com.torbedor.iReader.online.ui;

import android.support.extend.swipeRefreshLayout.MultiSwipeRefreshLayout;
import android.view.ViewGroup;

/**
 * 移除异常页
 */
class RemoveOnlineViewRunnable implements Runnable {

    final ActivityOnlineBase activity;

    RemoveOnlineViewRunnable(ActivityOnlineBase activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        ViewGroup vg = (ViewGroup) activity.webView.getParent();
        if (vg.getChildCount() > 2) {
            vg.removeView(activity.errorPage);
            try {
                MultiSwipeRefreshLayout pullLayout = (MultiSwipeRefreshLayout) vg;
                // If the parent isn't a MultiSwipeRefreshLayout, the cast fails and is printed,
                // and the redraw still runs.
                pullLayout.setSwipeableChildren(activity.errorPage);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        vg.postInvalidate();
    }
}
