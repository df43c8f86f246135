/*
 * Sends the batch download page's two click events, each with the request type and book id as
 * strings.
 */
package com.torbedor.iReader.batch;

import com.torbedor.iReader.Platform.Collection.behavior.BEvent;

import java.util.HashMap;

/**
 * 批量下载页的点击统计: 下载按钮与查看下载中
 */
public class BatchEventHelper {

    public static void downloadClick(int reqType, int bookId) {
        BEvent.event("batch_download_click", params(reqType, bookId));
    }

    public static void downloadingClick(int reqType, int bookId) {
        BEvent.event("batch_downloading_click", params(reqType, bookId));
    }

    /**
     * A new map on each call; e.g. reqType 3 and book 1001 give {reqType=3, bid=1001}.
     */
    private static HashMap<String, String> params(int reqType, int bookId) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("reqType", String.valueOf(reqType));
        map.put("bid", String.valueOf(bookId));
        return map;
    }
}
