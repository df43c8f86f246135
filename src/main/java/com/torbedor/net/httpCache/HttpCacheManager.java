/*
 * Public entry point: get builds an HttpCacheRequest whose cache file lives in the page cache
 * directory and enqueues it, while one DiskDispatcher thread, started by the singleton's
 * constructor, serves the queue. Requests are grouped by URL in mWaitingRequests. Only the first
 * request for a URL is queued; later ones wait in its list, and the listener from
 * getPageOnHttpEventListener hands any result for that URL to every waiting UI listener and
 * removes the group. cancel removes the group and cancels only its first request. Every access to
 * mWaitingRequests is synchronized on that map.
 */
package com.torbedor.net.httpCache;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

public class HttpCacheManager {

    private static HttpCacheManager mInstance;

    /**
     * Key is the request URL; a present key means a request for that URL is queued or running, and
     * its list holds that request first, followed by duplicates.
     */
    private final Map<String, LinkedList<HttpCacheRequest>> mWaitingRequests = new HashMap<String, LinkedList<HttpCacheRequest>>();
    /**
     * Ordered by HttpCacheRequest.compareTo; since getPriority returns NORMAL for every request,
     * this is first-in first-out by sequence number.
     */
    private final PriorityBlockingQueue<HttpCacheRequest> mBlockingQueue = new PriorityBlockingQueue<HttpCacheRequest>();

    private final AtomicInteger mSequenceGenerator = new AtomicInteger();

    private HttpCacheManager() {
        // Constructed once per manager, so there is a single disk thread.
        DiskDispatcher mPageDiskDispatcher = new DiskDispatcher(mBlockingQueue);
        mPageDiskDispatcher.start();
    }

    public static HttpCacheManager getInstance() {
        if (mInstance == null) {
            synchronized (HttpCacheManager.class) {
                if (mInstance == null) {
                    mInstance = new HttpCacheManager();
                } else {
                    return mInstance;
                }
            }
        }

        return mInstance;
    }

    /**
     * 功能同 get(String url, String base, true, true, dataType,
     * UIHttpEventListener)
     *
     * @param url           访问的url
     * @param base          未使用，缓存文件固定保存在页面缓存目录
     * @param dataType      希望回调的数据类型
     * @param eventListener 回调事件的Listener
     */
    public final void get(String url, String base,
                          HttpCacheResponseType dataType, UIHttpCacheEventListener eventListener) {
        get(url, HttpCacheDiskManager.getInstance().getPageCacheBaseDir(), true, true,
                dataType, eventListener);
    }

    /**
     * @param url             访问的url
     * @param base            未使用，缓存文件固定保存在页面缓存目录
     * @param enableDiskCache 是否启用Cache默认是启用的true
     * @param enableExpired   是否启用缓存判断的过期时间,当enableDiskCache功能打开的时候,该功能才有用
     * @param dataType        希望回调过来的数据的类型
     * @param eventListener   回调监听
     */
    public final void get(String url, String base, boolean enableDiskCache, boolean enableExpired, HttpCacheResponseType dataType,
                          UIHttpCacheEventListener eventListener) {

        // Creates the directory if missing, so the request constructor finds it present.
        final String PageCacheBaseDir = HttpCacheDiskManager.getInstance().getPageCacheBaseDir();
        // dataType decides whether results arrive decoded as a String or as raw bytes.
        HttpCacheRequest mPageHttpRequest = new HttpCacheRequest(url, PageCacheBaseDir, enableDiskCache, enableExpired, dataType);
        mPageHttpRequest.setUIPageHttpEventListener(eventListener);
        add(mPageHttpRequest);
    }

    /**
     * 取消网络访问的请求
     */
    public final void cancel(String url) {
        synchronized (mWaitingRequests) {
            LinkedList<HttpCacheRequest> requests = mWaitingRequests.remove(url);
            if (requests != null) {
                // Only the first, queued request is cancelled; duplicates are dropped without any
                // UI callback. getFirst cannot fail here because add never stores an empty list.
                HttpCacheRequest httpRequest = requests.getFirst();
                requests.clear();
                // Stops any running channel and marks the request so the dispatcher and onFinish
                // skip delivery; a request still in the queue is skipped when taken.
                httpRequest.cancel();
            }
        }
    }

    /**
     * The sequence must be set before the queue add, because compareTo unboxes it.
     */
    private void add(HttpCacheRequest mPageHttpRequest) {

        // 设置回调监听
        mPageHttpRequest.setPageOnHttpEventListener(getPageOnHttpEventListener());

        // 设置序号
        mPageHttpRequest.setSequence(getSequenceNumber());

        synchronized (mWaitingRequests) {

            // A URL already present joins the existing group and is not queued, so one disk read
            // or network fetch serves all of them.
            if (mWaitingRequests.containsKey(mPageHttpRequest.mRequestURL)) {
                // There is already a request in flight. Queue up.
                LinkedList<HttpCacheRequest> staged = mWaitingRequests.get(mPageHttpRequest.mRequestURL);
                if (staged == null) {
                    staged = new LinkedList<HttpCacheRequest>();
                }
                staged.add(mPageHttpRequest);
                mWaitingRequests.put(mPageHttpRequest.mRequestURL, staged);
            } else {
                LinkedList<HttpCacheRequest> staged = new LinkedList<HttpCacheRequest>();
                staged.add(mPageHttpRequest);
                mWaitingRequests.put(mPageHttpRequest.mRequestURL, staged);
                //添加到disk队列中去。
                mBlockingQueue.add(mPageHttpRequest);
            }
        }
    }

    /**
     * @return 获取回调。
     */

    private HttpCacheEventListener getPageOnHttpEventListener() {

        // A new instance is made per request, but each one acts only on the URL of the request
        // passed to it.
        return new HttpCacheEventListener() {

            @Override
            public void onHttpEvent(HttpCacheRequest mPageHttpRequest,
                                    HttpCacheResponseType responseType, Object result, UIHttpCacheEventListener.From from) {

                synchronized (mWaitingRequests) {
                    // Removing the group first means a second event for the same URL, such as an
                    // Error after a result, finds nothing and is dropped.
                    LinkedList<HttpCacheRequest> requests = mWaitingRequests.remove(mPageHttpRequest.mRequestURL);
                    if (requests != null) {

                        // Every request added for this URL has its UI listener receive the result.
                        for (HttpCacheRequest httpRequest : requests) {
                            //通知 UI callBack
                            UIHttpCacheEventListener uiHttpCacheEventListener = httpRequest.getUIPageHttpEventListener();
                            if (uiHttpCacheEventListener != null) {
                                uiHttpCacheEventListener.onUIHttpEvent(httpRequest.mCachePath, httpRequest.mRequestURL, responseType,
                                        result, from);
                            }
                            // Drops the reference so this UI listener cannot be called again
                            // through this request.
                            httpRequest.setUIPageHttpEventListener(null);
                        }
                        requests.clear();
                    }
                }
            }
        };
    }


    /**
     * Starts at 1 and rises by one per added request, including duplicates that are never queued.
     */
    private int getSequenceNumber() {
        return mSequenceGenerator.incrementAndGet();
    }
}
