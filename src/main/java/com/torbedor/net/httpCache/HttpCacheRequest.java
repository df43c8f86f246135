/*
 * Models one cached HTTP GET. The constructor derives a cache file path from the hex MD5 of the
 * URL, and submit fetches the URL after calling enableGZip on the channel. onFinish stores the
 * response through the DiskBaseCache set by the dispatcher, prunes the cache directory, and hands
 * decoded data to the manager's listener. Writes go to a '.ip' temp path that is then renamed over
 * the final path, which DiskDispatcher reads. Requests order themselves in the priority queue by
 * Priority, then by the sequence number HttpCacheManager sets.
 */
package com.torbedor.net.httpCache;

import com.torbedor.iReader.tools.LOG;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

class HttpCacheRequest implements Comparable<HttpCacheRequest> {

    private final static String TAG_PATH = "http_";

    boolean mEnableDiskCache;
    boolean mEnableExpired;

    String mRequestURL;
    String mCachePath;

    private String mCachePathTmp;

    private DiskBaseCache mDiskBaseCache;

    private boolean isCancel;

    private HttpCacheEventListener mPageOnHttpEventListener;
    private UIHttpCacheEventListener mUIPageHttpEventListener;

    private HttpChannel mHttpChannel;

    /**
     * Stays null until setSequence; compareTo unboxes it.
     */
    private Integer mSequence;

    HttpCacheResponseType mRespDataType;

    HttpCacheRequest(String requestURL, String base, HttpCacheResponseType netDataType) {
        mRespDataType = netDataType;
        mRequestURL = requestURL;
        mEnableDiskCache = true;
        mEnableExpired = true;

        // Gives 32 lowercase hex characters, or an empty string for a null URL.
        String requestMD5Url = getMD5(mRequestURL);

        File baseFIle = new File(base);
        if (!baseFIle.exists() || !baseFIle.isDirectory()) {
            baseFIle.mkdir();
        }
        // With base 'x/cacheBase/' and hash H the path is 'x/cacheBase/H'; a base 'dir' without a
        // slash gives 'dir/http_H'.
        if (base.endsWith("/")) {
            mCachePath = base + requestMD5Url;
        } else {
            mCachePath = base + File.separator + TAG_PATH + requestMD5Url;
        }
        // The temp file sits beside the final file, so renameTmp moves it within one directory.
        mCachePathTmp = mCachePath + ".ip";
    }

    HttpCacheRequest(String requestURL, String base, boolean enableDiskCache, boolean enableExpired, HttpCacheResponseType netDataType) {
        this(requestURL, base, netDataType);
        // The delegated constructor set both flags to true; these assignments override them.
        mEnableExpired = enableExpired;
        mEnableDiskCache = enableDiskCache;
    }

    /**
     * 关闭本地的缓存功能 直接访问网络
     */
    void disableDiskCache() {
        mEnableDiskCache = false;
    }

    /**
     * 关闭过期判断,磁盘数据存在时直接使用,不因过期而访问网络
     */
    void disableExpired() {
        mEnableExpired = false;
    }

    synchronized void setPageOnHttpEventListener(HttpCacheEventListener pageOnHttpEventListener) {
        this.mPageOnHttpEventListener = pageOnHttpEventListener;
    }

    synchronized HttpCacheEventListener getPageOnHttpEventListener() {
        return mPageOnHttpEventListener;
    }

    synchronized void setUIPageHttpEventListener(UIHttpCacheEventListener uiPageHttpEventListener) {
        this.mUIPageHttpEventListener = uiPageHttpEventListener;
    }

    synchronized UIHttpCacheEventListener getUIPageHttpEventListener() {
        return this.mUIPageHttpEventListener;
    }

    void cancel() {
        if (mHttpChannel != null) {
            mHttpChannel.cancel();
        }
        mHttpChannel = null;
        isCancel = true;
    }

    boolean isCancel() {
        return isCancel;
    }

    void submit() {
        mHttpChannel = new HttpChannel();
        mHttpChannel.setOnHttpEventListener(new OnHttpEventListener() {

            @Override
            public void onHttpEvent(AbsHttpChannel httpClient, int what, Object obj) {
                // Only codes 0 and 6 are handled; any other channel event is ignored.
                switch (what) {
                    case 0: // 请求出错
                        HttpCacheRequest.this.onError();
                        break;
                    case 6: // 字节数据返回
                        // After cancel a successful byte response is discarded without a callback,
                        // while an error in case 0 is still reported.
                        if (!isCancel) {
                            if (obj == null) {
                                HttpCacheRequest.this.onError();
                            } else {
                                // getResponseProperty supplies the headers that onFinish uses for
                                // cache metadata, gzip detection and charset.
                                HttpCacheRequest.this.onFinish((byte[]) obj, UIHttpCacheEventListener.From.Net, mHttpChannel.getResponseProperty());
                            }
                        }
                        break;
                }
            }
        });
        mHttpChannel.enableGZip();
        mHttpChannel.getUrlByteArray(mRequestURL);
    }

    /**
     * 设置序列号
     */
    final void setSequence(int sequence) {
        this.mSequence = sequence;
    }

    Priority getPriority() {
        return Priority.NORMAL;
    }

    @Override
    public int compareTo(HttpCacheRequest another) {
        Priority left = this.getPriority();
        Priority right = another.getPriority();
        // A larger Priority ordinal sorts first; on equal priority, sequences 3 and 7 give 3 - 7 =
        // -4, so 3 runs first.
        return left == right ? this.mSequence - another.mSequence : right.ordinal() - left.ordinal();
    }

    protected void setDiskBaseCache(DiskBaseCache diskBaseCache) {
        this.mDiskBaseCache = diskBaseCache;
    }

    protected boolean isFinish() {
        // True when the final cache file exists; a leftover temp file does not count.
        return new File(mCachePath).exists();
    }

    private void onFinish(byte[] data, UIHttpCacheEventListener.From from, Map<String, String> headers) {

        // The entry is stored only when it is non-null and disk caching is enabled.
        CacheEntry cacheEntry = CacheEntry.parseCacheHeaders(data, headers);
        if (mEnableDiskCache && cacheEntry != null) {

            // If put fails it deletes the temp file, renameTmp then finds nothing to rename, and
            // the previous cached file stays.
            mDiskBaseCache.put(mCachePathTmp, cacheEntry);
            renameTmp();
        }

        //如果存储量过大，则删除
        HttpCacheDiskManager.getInstance().needClearCache();

        // Storing and pruning above happen even for a cancelled request; only delivery is skipped.
        if (!isCancel()) {

            Object prepareDataForUI = null;
            boolean gZip = CacheUtil.isGZip(headers);
            LOG.I("HttpChannelCache", "Cache By Http isGzip" + gZip);
            // Unzipped only after storing, so the file keeps the compressed body and
            // DiskDispatcher unzips it on read.
            if (gZip) {
                data = CacheUtil.unGZip(data);
            }
            try {
                // Only Strings and Bytes produce data; any other type delivers null.
                switch (mRespDataType) {
                    case Strings: {
                        prepareDataForUI = new String(data, CacheUtil.parseCharset(headers));
                        break;
                    }
                    case Bytes: {
                        prepareDataForUI = data;
                        break;
                    }
                }

                if (mPageOnHttpEventListener != null) {
                    mPageOnHttpEventListener.onHttpEvent(this, mRespDataType, prepareDataForUI, from);
                }

            } catch (Exception e) {
                // A decoding or listener exception is reported to the manager as Error.
                onError();
            }

        }
    }

    private void onError() {
        if (mPageOnHttpEventListener != null) {
            mPageOnHttpEventListener.onHttpEvent(this, HttpCacheResponseType.Error, null, UIHttpCacheEventListener.From.Net);
        }
    }

    private boolean renameTmp() {

        File fold = new File(mCachePathTmp);
        File fnew = new File(mCachePath);

        if (fold.exists()) {
            // The old file is deleted only when a temp file exists, because File.renameTo may not
            // replace an existing target.
            fnew.delete();
        }
        return fold.renameTo(fnew);
    }

    private String getMD5(String val) {

        if (val == null) return "";

        String m = "";
        MessageDigest md5;
        try {
            md5 = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            return m;
        }
        // getBytes() encodes the URL with the platform default charset.
        md5.update(val.getBytes());
        byte[] m1 = md5.digest();
        m = getString(m1);
        return m;
    }

    /**
     * 将字节数组转换成为字符串
     */
    private String getString(byte[] b) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < b.length; i++) {
            // %02x always gives two digits for a byte; for example -1 becomes 'ff'.
            sb.append(String.format("%02x", b[i]));
        }
        return sb.toString();
    }

    /**
     * Declared in ascending urgency; compareTo treats a larger ordinal as more urgent.
     */
    enum Priority {
        LOW, NORMAL, HIGH, IMMEDIATE
    }
}
