/*
 * Maps the loading flag onto the progress web view's refresh lock: true unlocks refresh and false
 * locks it.
 */
package com.torbedor.iReader.online;

import com.torbedor.iReader.online.ui.ProgressWebView;

class SetWebViewLoadingTask implements Runnable {

    final JavascriptAction action;
    final boolean loading;
    final ProgressWebView view;

    SetWebViewLoadingTask(JavascriptAction action, boolean loading, ProgressWebView view) {
        this.action = action;
        this.loading = loading;
        this.view = view;
    }

    @Override
    public void run() {
        if (this.loading) {
            this.view.unlockRefresh();
        } else {
            this.view.lockRefresh();
        }

    }
}
