/*
 * Retry handler on ProgressWebView's error page that stops any current load and then reloads the
 * page.
 */
package com.torbedor.iReader.online.ui;

import android.view.View;

class ErrorRetryClickListener implements View.OnClickListener {

    final ProgressWebView progressWebView;

    ErrorRetryClickListener(ProgressWebView progressWebView) {
        this.progressWebView = progressWebView;
    }

    @Override
    public void onClick(View v) {
        progressWebView.webView.stopLoading();
        progressWebView.webView.reload();
    }
}
