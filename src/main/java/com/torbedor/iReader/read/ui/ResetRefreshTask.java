/*
 * Redraws the page after a reset, then posts HideBookMarkIconTask 100 ms later; unlike the
 * PageRefreshTask chain, this leaves the slogan views as they are.
 */
package com.torbedor.iReader.read.ui;

class ResetRefreshTask implements Runnable {
    final ResetAnimEndListener listener;

    ResetRefreshTask(ResetAnimEndListener resetAnimEndListener) {
        listener = resetAnimEndListener;
    }

    @Override
    public void run() {
        listener.owner.core.onRefreshPage(false);
        listener.owner.activity.mHandler.postDelayed(new HideBookMarkIconTask(this), 100);
    }
}
