/*
 * Wraps the HTTPS channel so that every event meant for the caller passes first through an inner
 * proxy listener, which can also store or replay response text in a JSON disk cache. onPost builds
 * a cache key from the URL with certain query parameters stripped, the version and the parameter
 * pairs. If a non-empty cached body exists it is replayed as event type 12, and then the real
 * request is sent. The proxy forwards each event and afterwards saves a String payload of event
 * type 5 to that cache entry. The cache flag and the cache object are per-instance state that each
 * onPost resets.
 */
package com.torbedor.net;

import android.text.TextUtils;

import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.tools.LOG;

import java.util.HashMap;
import java.util.Map;

/**
 * APP需要关注的业务事件在这里分发
 */
@Deprecated
public final class HttpsChannel extends AbsHttpsChannel {

    // 是否缓存到本地
    private boolean mIsUseCahce = false;

    // 缓存返回内容
    private ICacheFile mCache;

    /**
     * Sits between the base channel and the caller's listener.
     */
    private ProxyHttpsEventListener mProxyHttpEventListener = new ProxyHttpsEventListener();

    public HttpsChannel(OnHttpsEventListener listener) {
        super(listener);
        // The caller's listener goes to super first and is then replaced by the proxy, so the base
        // class only ever calls the proxy, which forwards to the original.
        mProxyHttpEventListener.setOriginalHttpEvent(listener);
        super.setOnHttpsEventListener(mProxyHttpEventListener);
    }

    protected ILog getLogHandler() {
        return new ILog() {
            @Override
            public void I(String tag, String msg) {
                LOG.I(tag, msg);
            }

            @Override
            public void E(String tag, String msg) {
                LOG.E(tag, msg);
            }
        };
    }

    protected INetWork getNetWorkHandler() {
        return new INetWork() {
            @Override
            public int getNetWorkType() {
                return Device.getNetType();
            }
        };
    }


    /**
     * When isUseCache is false, an earlier mCache may remain, but the proxy checks mIsUseCahce
     * before saving, so nothing is written.
     */
    public void onPost(String url, HashMap<String, String> params, boolean isUseCache, int version) {
        mIsUseCahce = isUseCache;
        if (mIsUseCahce) {
            // Example: a query of usr=1&b=2, version 3 and params {k=v} give a key of the stripped
            // URL, then 3, then kv.
            mCache = new JSONCacheFile(toConversion(url) + version + getParamsString(params));
            if (mCache.exists()) {
                String response = mCache.load();
                if (!TextUtils.isEmpty(response)) {
                    // 先回调缓存内容
                    mProxyHttpEventListener.onHttpEvent(12, response);
                }
            }
        }
        super.onPost(url, params);
    }

    /**
     * Joins each key and value with no separator, in the map's iteration order; a null or empty
     * map yields an empty string.
     */
    private String getParamsString(Map<String, String> params) {
        String ret = "";
        if (params != null && params.size() > 0) {
            StringBuilder temp = new StringBuilder();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                temp.append(entry.getKey())
                        .append(entry.getValue());
            }
            ret = temp.toString();
        }
        return ret;
    }

    /**
     * If the URL has no '?', indexOf returns -1, substring throws, and the catch falls back to the
     * unchanged URL. Otherwise, parameters starting with the listed prefixes are dropped, each
     * kept one ends with '&', and the account's URL parameters are appended, so h/a?usr=1&b=2
     * becomes h/a?b=2& plus those parameters.
     */
    private String toConversion(String url) {
        StringBuilder sb = new StringBuilder();
        try {
            int index = url.indexOf("?");
            int len = url.length();
            String urlBase = url.substring(0, index);
            sb.append(urlBase)
                    .append("?");
            if (index > 0) {
                String[] pas = url.substring(index + 1, len).split("&");
                for (String line : pas) {
                    if (!line.startsWith("usr") && !line.startsWith("rgt")
                            && !line.startsWith("zysid") && !line.startsWith("zyeid")
                            && !line.startsWith("p1=") && !line.startsWith("p3=") && !line.startsWith("p21=")) {
                        sb.append(line).append("&");
                    }
                }
            }
            String urlParam = Account.getInstance().getUrlParam();
            sb.append(urlParam);
        } catch (Exception e) {
            sb.setLength(0);
            sb.append(url);
        }
        return sb.toString();
    }

    @Override
    protected String transformUrl(String originUrl) {
        return Utils.transformUrl(originUrl);
    }

    class ProxyHttpsEventListener implements OnHttpsEventListener {
        OnHttpsEventListener mListener;

        public void setOriginalHttpEvent(OnHttpsEventListener listener) {
            mListener = listener;
        }

        @Override
        public void onHttpEvent(int msgType, Object msgObj) {
            // Forwarding happens before saving, so the listener sees the response before it is
            // written to disk; with no original listener, nothing is forwarded or saved.
            if (mListener != null) {
                mListener.onHttpEvent(msgType, msgObj);
                if (mIsUseCahce && msgType == 5 && mCache != null
                        && msgObj instanceof String) {
                    mCache.save((String) msgObj);
                } else if (mIsUseCahce && msgType == 0 && mCache != null) {
                    mCache.close();
                }
            }
        }
    }
}
