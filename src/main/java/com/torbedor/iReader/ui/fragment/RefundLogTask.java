/*
 * Runs a JavaScript callback named by the page in the WebFragment's web view.
 */
package com.torbedor.iReader.ui.fragment;

import android.text.TextUtils;

import com.torbedor.iReader.online.ui.CustomWebView;

/**
 * 登录成功后调用网页的js回调
 */
class RefundLogTask implements Runnable {
    final WebFragment fragment;
    final String jsCallBack;

    RefundLogTask(WebFragment fragment, String jsCallBack) {
        this.fragment = fragment;
        this.jsCallBack = jsCallBack;
    }

    @Override
    public void run() {
        CustomWebView webView = fragment.getWebView();
        // Does nothing when there is no web view or no callback name.
        if (webView == null || TextUtils.isEmpty(jsCallBack)) {
            return;
        }
        // A bare name gets "()" appended so that it is called; for example, "onLogin" becomes
        // "javascript:onLogin()", while "onLogin(1)" is used as is.
        String js = jsCallBack.endsWith(")") ? jsCallBack : jsCallBack + "()";
        webView.loadUrl("javascript:" + js);
    }
}
