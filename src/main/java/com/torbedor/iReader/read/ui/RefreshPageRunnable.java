/*
 * Because the flag is cleared last, isRefreshScheduled stays true while onRefreshPage(true) runs
 * on the fragment's layoutCore.
 */
package com.torbedor.iReader.read.ui;

/**
 * Forces a page refresh, then clears isRefreshScheduled.
 */
class RefreshPageRunnable implements Runnable {
    final BookBrowserFragment fragment;
    RefreshPageRunnable(BookBrowserFragment fragment) {
        this.fragment = fragment;
    }
    @Override
    public void run() {
                        fragment.layoutCore.onRefreshPage(true);
                        fragment.isRefreshScheduled = false;
    }
}
