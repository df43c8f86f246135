/*
 * While the loading page exists, this removes it after 200 ms and leaves the spinner alone;
 * otherwise it ends the refresh.
 */
package com.torbedor.iReader.online.ui;

/**
 * 刷新
 */
class RefreshCheckRunnable implements Runnable {

    final ProgressWebView progressWebView;

    RefreshCheckRunnable(ProgressWebView progressWebView) {
        this.progressWebView = progressWebView;
    }

    @Override
    public void run() {
        if (progressWebView.hasLoadingPage())
            progressWebView.removeLoadingPageDelayed(true);
        else
            progressWebView.setRefreshing(false);
    }
}
