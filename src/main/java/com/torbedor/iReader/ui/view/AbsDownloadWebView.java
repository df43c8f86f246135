/*
 * WebView base that passes download broadcasts to a JavaScript callback the page registers. It
 * holds at most one receiver: registering replaces the previous one, and unregistering drops it.
 */
package com.torbedor.iReader.ui.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.AttributeSet;
import android.webkit.WebView;

import com.torbedor.iReader.online.ui.CustomWebView;
import com.torbedor.iReader.protocol.JSProtocol;

/**
 * 可接收下载状态的网页：网页注册的下载状态回调随广播通知网页
 */
public abstract class AbsDownloadWebView extends WebView {
    private BroadcastReceiver mDownloadReceiver;

    public AbsDownloadWebView(Context context) {
        super(context);
    }

    public AbsDownloadWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 网页注册下载状态回调：收到下载广播时把状态交给网页的js回调
     */
    public void registerDownloadJS(final String callback, String action) {
        unregisterDownloadJS();
        mDownloadReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Only a CustomWebView subclass forwards anything; the broadcast extras go to the
                // named callback.
                if (AbsDownloadWebView.this instanceof CustomWebView) {
                    JSProtocol.jsOnLineDownloadStatus((CustomWebView) AbsDownloadWebView.this, callback, intent.getExtras());
                }
            }
        };
        // The receiver is registered on the application context, so it stays active until
        // unregisterDownloadJS removes it.
        getContext().getApplicationContext().registerReceiver(mDownloadReceiver, new IntentFilter(action));
    }

    /**
     * 注销网页注册的下载状态回调，网页换页（标题变化）时调用
     */
    public void unregisterDownloadJS() {
        if (mDownloadReceiver == null) {
            return;
        }
        // A failure to unregister is printed and ignored. The field is cleared either way, so a
        // later call does nothing.
        try {
            getContext().getApplicationContext().unregisterReceiver(mDownloadReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        mDownloadReceiver = null;
    }
}
