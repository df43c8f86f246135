/*
 * Runs one background thread that takes cache requests off a shared blocking queue and looks each
 * one up on disk through its own DiskBaseCache. It then either answers the request's manager
 * listener from the cached bytes or calls submit() to fetch over the network. The same
 * DiskBaseCache is handed to each request it takes, so the network path later writes through it.
 * onQuit only sets a flag, and run returns when take() is interrupted after onQuit has been
 * called.
 */
package com.torbedor.net.httpCache;

import android.os.Process;

import com.torbedor.iReader.tools.LOG;

import java.util.concurrent.BlockingQueue;

class DiskDispatcher extends Thread {

    /**
     * Created once per dispatcher and handed to every request it takes, so network results are
     * stored through this instance.
     */
    private final DiskBaseCache mDiskBaseCache;

    private final BlockingQueue<HttpCacheRequest> mQueue;

    /**
     * Read only in the interrupt handler of run.
     */
    private boolean mQuit;

    DiskDispatcher(BlockingQueue<HttpCacheRequest> queue) {
        super("Thread-PageDiskDispatcher");
        mQueue = queue;
        mDiskBaseCache = new DiskBaseCache();
    }

    void onQuit() {
        mQuit = true;
    }

    @Override
    public void run() {

        // Background priority keeps disk reads and decoding from competing with the UI thread.
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

        while (true) {
            try {

                CacheEntry cacheEntry;
                // Blocks until a request is available; with the PriorityBlockingQueue from
                // HttpCacheManager the order follows HttpCacheRequest.compareTo.
                final HttpCacheRequest pageHttpRequest = mQueue.take();
                if (pageHttpRequest == null || pageHttpRequest.isCancel()) {
                    continue;
                }

                // Must be set before any submit(), because the request's network callback stores
                // its result through this cache.
                pageHttpRequest.setDiskBaseCache(mDiskBaseCache);
                // Returns null for an empty path or when reading fails, deleting the file in that
                // case, so a missing file leads to a network fetch.
                cacheEntry = mDiskBaseCache.get(pageHttpRequest.mCachePath);

                if (cacheEntry == null) {
                    pageHttpRequest.submit();
                    continue;
                }

                // The disk lookup runs even with disk cache disabled; such requests ignore the
                // entry and go to the network.
                if (!pageHttpRequest.mEnableDiskCache) {
                    pageHttpRequest.submit();
                    continue;
                }

                Object prepareDataForUI;
                // A decode failure yields null, so the request falls back to a network fetch.
                if (pageHttpRequest.mRespDataType == HttpCacheResponseType.Strings) {
                    prepareDataForUI = onFinishCache(cacheEntry);
                } else {
                    prepareDataForUI = cacheEntry.data;
                }

                // 过期也要更新到网络
                if (pageHttpRequest.mEnableExpired && cacheEntry.isExpired()) {
                    // Stale entries are refetched only when mEnableExpired is true; with it false
                    // a stale entry is delivered as is.
                    pageHttpRequest.submit();
                    continue;
                }

                // A cancel arriving during the disk read suppresses both the callback and the
                // network fallback.
                if (!pageHttpRequest.isCancel()) {
                    if (prepareDataForUI != null) {
                        onCallBack(pageHttpRequest, prepareDataForUI);
                    } else {
                        pageHttpRequest.submit();
                    }
                }

            } catch (InterruptedException e) {
                e.printStackTrace();
                if (mQuit) {
                    return;
                }
            }
        }
    }

    /**
     * Gunzips when the stored response headers mark gzip, then decodes with the charset parsed
     * from those headers; any exception turns the result into null.
     */
    private Object onFinishCache(CacheEntry cacheEntry) {
        String data = "";

        try {
            boolean gZip = CacheUtil.isGZip(cacheEntry.responseHeaders);
            LOG.I("HttpChannelCache", "Cache By Disk isGzip" + gZip);
            byte[] mData = cacheEntry.data;
            if (gZip) {
                mData = CacheUtil.unGZip(mData);
            }
            data = new String(mData, CacheUtil.parseCharset(cacheEntry.responseHeaders));
        } catch (Exception e) {
            data = null;
        }

        return data;
    }

    /**
     * Delivers with From.Cache; if the listener throws, it is called again with Error and null, so
     * the manager still gets an event that clears the URL's waiting group.
     */
    private void onCallBack(HttpCacheRequest pageHttpRequest, Object prepareDataForUI) {
        final HttpCacheEventListener pageHttpEventListener = pageHttpRequest.getPageOnHttpEventListener();
        if (pageHttpEventListener != null) {
            try {
                if (prepareDataForUI == null) {
                    // 内部会抛出异常
                    throw new NullPointerException("---Result is Null---");
                }
                pageHttpEventListener.onHttpEvent(pageHttpRequest, pageHttpRequest.mRespDataType, prepareDataForUI, UIHttpCacheEventListener.From.Cache);
            } catch (Exception e) {
                pageHttpEventListener.onHttpEvent(pageHttpRequest, HttpCacheResponseType.Error, null, UIHttpCacheEventListener.From.Cache);
            }
        }
    }
}
