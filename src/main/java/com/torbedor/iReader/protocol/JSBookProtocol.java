/*
 * Passes web-page book requests to ReadOrderTaskDispatcher and sends download and add-to-shelf
 * results back to pages.
 */
package com.torbedor.iReader.protocol;

import android.os.Bundle;
import android.webkit.WebView;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.core.serializedEpub.task.ReadOrderTaskDispatcher;
import com.torbedor.iReader.online.ui.CustomWebView;
import com.torbedor.iReader.tools.LOG;

import org.json.JSONObject;

/**
 * JS 书籍协议：下载、在线阅读、批量下载及下载状态回调
 */
public class JSBookProtocol {

    /**
     * @param json      {"Action": 动作, "Data": 订单数据}
     * @param showToast 是否提示
     * @param fromCloud 是否云书架恢复
     */
    public void download(JSONObject json, boolean showToast, boolean fromCloud) {
        if (json == null) {
            return;
        }
        // showToast and fromCloud are only logged; they don't change what is dispatched.
        LOG.I("js", "download showToast:" + showToast + " fromCloud:" + fromCloud);
        ReadOrderTaskDispatcher.getInstance().dispatchReadOrder(json);
    }

    /**
     * 批量下载按章节包下载处理
     */
    public void batchDownload(JSONObject data) {
        if (data == null) {
            return;
        }
        try {
            // The batch data is wrapped as a chapPackDownload order, with Data holding the JSON
            // text rather than an object, so the dispatcher gets the same Action/Data shape as
            // download.
            JSONObject json = new JSONObject();
            json.put("Action", "chapPackDownload");
            json.put("Data", data.toString());
            ReadOrderTaskDispatcher.getInstance().dispatchReadOrder(json);
        } catch (Exception e) {
            LOG.E("js", "batchDownload error");
        }
    }

    /**
     * 书籍下载状态通知网页: callback(文件名, 状态)
     */
    public void jsOnlieDownloadBookCallback(CustomWebView webView, String callback, Bundle bundle) {
        // Works like the APK callback but keyed by FileName; missing values give an empty name and
        // status 0.
        String fileName = bundle.getString("FileName", "");
        int status = bundle.getInt("DownloadStatus", 0);
        JSProtocol.onJSCallBackServer((WebView) webView, callback, fileName, String.valueOf(status));
    }

    /**
     * 加入书架的结果通知网页
     */
    public static void sendAddToShelfMsg(int bookId, boolean success) {
        // Message 100 carries a JS call string: bookId 12 with success true gives
        // javascript:addBookShelfResult(12,true).
        APP.sendMessage(100, "javascript:addBookShelfResult(" + bookId + "," + success + ")");
    }
}
