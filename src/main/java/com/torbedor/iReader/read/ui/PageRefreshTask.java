/*
 * Redraws the page once the back layout has slid home, then posts HideSloganTask on the same
 * handler 100 ms later.
 */
package com.torbedor.iReader.read.ui;

class PageRefreshTask implements Runnable {
    final BackAnimEndListener listener;

    PageRefreshTask(BackAnimEndListener backAnimEndListener) {
        listener = backAnimEndListener;
    }

    @Override
    public void run() {
        listener.owner.core.onRefreshPage(false);
        listener.owner.activity.mHandler.postDelayed(new HideSloganTask(this), 100);
    }
}
