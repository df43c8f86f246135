/*
 * Applies the stored enabled value to the given swipe refresh layout when run; the layout must be
 * non-null.
 */
package com.torbedor.iReader.online;

import android.support.extend.swipeRefreshLayout.ZYSwipeRefreshLayout;

class SetRefreshEnabledTask implements Runnable {

    final JavascriptAction action;
    final ZYSwipeRefreshLayout refreshLayout;
    final boolean enabled;

    SetRefreshEnabledTask(JavascriptAction action, ZYSwipeRefreshLayout refreshLayout, boolean enabled) {
        this.action = action;
        this.refreshLayout = refreshLayout;
        this.enabled = enabled;
    }

    @Override
    public void run() {
        this.refreshLayout.setEnabled(this.enabled);
    }
}
