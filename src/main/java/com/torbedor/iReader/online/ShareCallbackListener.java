/*
 * Reports a share result to the page by calling the named JavaScript callback with true on success
 * or false on failure; the failure message is not passed on, and nothing happens when the web view
 * is null.
 */
package com.torbedor.iReader.online;

import com.torbedor.iReader.Platform.Share.IShareListener;

class ShareCallbackListener implements IShareListener {

    final JavascriptAction action;
    final String callbackName;

    ShareCallbackListener(JavascriptAction action, String callbackName) {
        this.action = action;
        this.callbackName = callbackName;
    }

    @Override
    public void onSuccess() {
        if (this.action.webView != null) {
            this.action.webView.loadUrl("javascript:" + this.callbackName + "(true)");
        }

    }

    @Override
    public void onFail(String message) {
        if (this.action.webView != null) {
            this.action.webView.loadUrl("javascript:" + this.callbackName + "(false)");
        }

    }
}
