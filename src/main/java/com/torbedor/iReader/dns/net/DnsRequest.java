/*
 * Holds a request's URL, lazily created header, body and query-parameter maps, a timeout and a
 * retry count, only storing values for a caller to read.
 */
package com.torbedor.iReader.dns.net;

import android.support.v4.util.ArrayMap;

public class DnsRequest {
    private String mUrl;

    private ArrayMap<String, String> mHead;

    private ArrayMap<String, String> mBody;

    private ArrayMap<String, String> mParams;

    /**
     * Stays 0 until setTimeOut is called, as does mRetryCount until setRetryCount.
     */
    private int mTimeOut;

    private int mRetryCount;


    public DnsRequest(String ul) {
        mUrl = ul;
    }

    public String getUrl() {
        return mUrl;
    }

    /**
     * Each map getter returns null until the first matching add call creates the map; a later put
     * with the same key overwrites the earlier value.
     */
    public void addHead(String key, String value) {
        if (mHead == null) {
            mHead = new ArrayMap<>();
        }
        mHead.put(key, value);
    }


    public void addBody(String key, String value) {
        if (mBody == null) {
            mBody = new ArrayMap<>();
        }
        mBody.put(key, value);
    }

    public void addParams(String key, String value) {
        if (mParams == null) {
            mParams = new ArrayMap<>();
        }
        mParams.put(key, value);
    }

    public ArrayMap<String, String> getHead() {
        return mHead;
    }

    public ArrayMap<String, String> getBody() {
        return mBody;
    }

    public ArrayMap<String, String> getParams() {
        return mParams;
    }

    public void setTimeOut(int timeOut) {
        mTimeOut = timeOut;
    }

    public int getTimeOut() {
        return mTimeOut;
    }

    public void setRetryCount(int retryCount) {
        mRetryCount = retryCount;
    }

    public int getRetryCount() {
        return mRetryCount;
    }
}
