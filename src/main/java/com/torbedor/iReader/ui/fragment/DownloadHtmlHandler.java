/*
 * Fetches web pages on a background Looper, one message at a time. Each message with what 1
 * carries a url in its Bundle, which is fetched with an HttpChannel whose listener reports to the
 * WebFragment. A message whose isEnd is "1" quits the Looper once its work is done, so the thread
 * ends after that request.
 */
package com.torbedor.iReader.ui.fragment;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.torbedor.net.HttpChannel;

import java.lang.ref.WeakReference;

/**
 * 下载线程上预取网页：每条 MSG_DOWNLOAD_HTML 同步请求一个url，最后一个（isEnd 为 "1"）完成后结束线程
 */
class DownloadHtmlHandler extends Handler {
    private static final int MSG_DOWNLOAD_HTML = 1;
    /**
     * The reference is weak so that queued downloads do not keep a closed page in memory; a
     * cleared reference skips the fetch.
     */
    private final WeakReference<WebFragment> mFragment;

    DownloadHtmlHandler(WebFragment fragment, Looper looper) {
        super(looper);
        mFragment = new WeakReference<WebFragment>(fragment);
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what != MSG_DOWNLOAD_HTML) {
            return;
        }
        WebFragment fragment = mFragment.get();
        String url = msg.getData().getString("url");
        // Even when the fetch is skipped, the end marker must still quit the Looper, or the
        // background thread would keep running.
        if (fragment == null || url == null || url.length() == 0) {
            if ("1".equals(msg.getData().getString("isEnd"))) {
                getLooper().quit();
            }
            return;
        }
        HttpChannel channel = new HttpChannel();
        channel.setOnHttpEventListener(new WebFragment.WebFragmentHttpListener(fragment, url));
        channel.getUrlStringSync(url);
        if ("1".equals(msg.getData().getString("isEnd"))) {
            getLooper().quit();
        }
    }
}
