/*
 * Base activity that holds the page's web view and a lazily built error view. showErrorPage
 * inflates the error view once, wires both retry controls to one reload listener, and stacks the
 * view over the web view inside the web view's parent. hideErrorPage later removes it by posting
 * to the web view. handleFunction copies an asset apk into the cache directory and passes that
 * file to the installer.
 */
package com.torbedor.iReader.online.ui;

import android.view.View;
import android.view.ViewGroup;

import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.toolbar.ZYToolbar;
import com.torbedor.iReader.tools.APK;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.read.iReader.plugin.R;

import java.io.InputStream;

/**
 * 单个网页的页面基类：网页、出错页，以及安装内置支付插件
 */
public class ActivityOnlineBase extends ActivityBase {
    /**
     * Must already be attached to a ViewGroup parent before the error view can be shown.
     */
    public CustomWebView webView;
    protected View errorPage;

    /**
     * 出错页盖在网页所在的布局中，点击重试重新加载
     */
    public void showErrorPage() {
        // Without a web view inside a ViewGroup there is nowhere to add the error view, so nothing
        // happens.
        if (webView == null || !(webView.getParent() instanceof ViewGroup)) {
            return;
        }
        if (errorPage == null) {
            errorPage = View.inflate(this, R.layout.online_error, null);
            OnlineReloadClickListener listener = new OnlineReloadClickListener(this);
            errorPage.findViewById(R.id.online_error_btn_retry).setOnClickListener(listener);
            errorPage.findViewById(R.id.online_error_img_retry).setOnClickListener(listener);
        }
        // This check stops repeated calls from adding the same view twice, which would throw.
        if (errorPage.getParent() == null) {
            ((ViewGroup) webView.getParent()).addView(errorPage, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    ZYToolbar getToolbar() {
        return mToolbar;
    }

    public void hideErrorPage() {
        if (webView != null && errorPage != null && errorPage.getParent() != null) {
            // The removal is posted to the web view's message queue rather than done right away.
            webView.post(new RemoveOnlineViewRunnable(this));
        }
    }

    /**
     * 安装assets中的支付插件（如 alipay.apk）
     */
    public void handleFunction(String apkName) {
        String path = PATH.getCacheDir() + apkName;
        try {
            InputStream is = getAssets().open(apkName);
            // Any failure while opening or copying is logged, and installation is skipped.
            FILE.copy(is, path);
        } catch (Exception e) {
            LOG.E("ireader2", "install " + apkName + " error");
            return;
        }
        APK.install(getApplicationContext(), path);
    }
}
