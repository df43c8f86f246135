/*
 * Forwards two web view events to the WebFragment. Event 4 passes the page title, turning null
 * into an empty string, and event 6 records the loaded URL; all other events are ignored.
 */
package com.torbedor.iReader.ui.fragment;

import com.torbedor.iReader.online.ui.CustomWebView;
import com.torbedor.iReader.online.ui.OnWebViewEventListener;

/**
 * 网页事件：标题（4）更新标题栏，加载成功（6）记下当前地址
 */
class WebPageEventListener implements OnWebViewEventListener {
    final WebFragment fragment;

    WebPageEventListener(WebFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onWebViewEvent(CustomWebView webView, int event, Object data) {
        switch (event) {
            case 4:
                fragment.onPageTitle(data == null ? "" : String.valueOf(data));
                break;
            case 6:
                fragment.setUrl(String.valueOf(data));
                break;
            default:
                break;
        }
    }
}
