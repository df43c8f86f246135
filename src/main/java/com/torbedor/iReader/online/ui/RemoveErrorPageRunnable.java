/*
 * Removes ProgressWebView's error page from the web view's parent and then schedules a redraw of
 * that parent.
 */
package com.torbedor.iReader.online.ui;

import android.view.ViewGroup;

/**
 * 用于移除异常页
 */
class RemoveErrorPageRunnable implements Runnable {

    final ProgressWebView progressWebView;

    RemoveErrorPageRunnable(ProgressWebView progressWebView) {
        this.progressWebView = progressWebView;
    }

    @Override
    public void run() {
        ViewGroup vg = (ViewGroup) progressWebView.webView.getParent();
        // A web view without a parent means nothing to remove or redraw.
        if (vg == null) {
            return;
        }
        int count = vg.getChildCount();
        // 3 层及以上才移除
        if (count >= 3) {
            vg.removeView(progressWebView.errorPage);
        }
        vg.postInvalidate();
    }
}
