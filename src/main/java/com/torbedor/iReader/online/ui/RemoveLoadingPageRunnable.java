/*
 * Removes the loading page if it is still attached and clears the field, which makes
 * hasLoadingPage false. The layout is then enabled again for refresh unless lockRefresh has been
 * called.
 */
package com.torbedor.iReader.online.ui;

import android.view.ViewGroup;

/**
 * 移除加载页
 */
class RemoveLoadingPageRunnable implements Runnable {

    final ProgressWebView progressWebView;

    RemoveLoadingPageRunnable(ProgressWebView progressWebView) {
        this.progressWebView = progressWebView;
    }

    @Override
    public void run() {
        if (progressWebView.loadingPage != null && progressWebView.loadingPage.getParent() != null) {
            ((ViewGroup) progressWebView.loadingPage.getParent()).removeView(progressWebView.loadingPage);
            progressWebView.loadingPage = null;
            if (!progressWebView.refreshLocked) {
                progressWebView.setEnabled(true);
            }
        }
    }
}
