/*
 * Reports an app's download state to a web page's JS callback.
 */
package com.torbedor.iReader.protocol;

import android.os.Bundle;
import android.webkit.WebView;

import com.torbedor.iReader.online.ui.CustomWebView;

/**
 * JS 应用下载协议：下载状态回调网页
 */
public class JSApkProtocol {

    /**
     * 应用下载状态通知网页: callback(包名, 状态)
     */
    public void jsOnlineDownloadApkCallBack(CustomWebView webView, String callback, Bundle bundle) {
        // Missing keys fall back to an empty package name and status 0; the status reaches the
        // page as text, so 3 becomes "3".
        String packageName = bundle.getString("PackageName", "");
        int status = bundle.getInt("DownloadStatus", 0);
        JSProtocol.onJSCallBackServer((WebView) webView, callback, packageName, String.valueOf(status));
    }
}
