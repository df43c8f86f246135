/*
 * Wraps a caller's OnHttpsEventListener so that a request can replay a stored JSON response before
 * going to the network, and store the new response afterwards. sendRequest derives a cache key
 * from the URL, the what value and the parameter map, and opens a JSONCacheFile for that key. It
 * delivers any non-empty stored text as event 12, then posts the request through onPost. The inner
 * CacheEventListener forwards every event to the caller first; while caching is on, it then saves
 * a String event 5 or closes the writer on event 0. cacheEnabled and cacheWriter are shared by
 * sendRequest and the listener and hold the values of the latest call.
 */
package com.torbedor.net;

import android.text.TextUtils;

import com.torbedor.iReader.account.Account;

import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

/**
 * 带缓存的网络请求类
 * 能通过回调OnHttpsEventListener及时将缓存读出来
 */
@Deprecated
public final class CacheNetHelper extends AbsHttpsChannel {
    /**
     * Set by each sendRequest and read by CacheEventListener when later events arrive; while it is
     * false the listener never touches cacheWriter, even if an older writer is still assigned.
     */
    private boolean cacheEnabled = false;
    private ICacheFile cacheWriter;
    private CacheEventListener eventListener = new CacheEventListener();

    /**
     * The super constructor receives the caller's listener, which is then replaced by the wrapper
     * holding the caller as its target, so every event passes through the caching logic.
     */
    public CacheNetHelper(OnHttpsEventListener eventListener) {
        super(eventListener);
        this.eventListener.setTarget(eventListener);
        setOnHttpsEventListener(this.eventListener);
    }

    @Override
    protected CacheStrategy createCacheStrategy() {
        return new CacheStrategyImpl(this);
    }

    @Override
    protected ResponseStrategy createResponseStrategy() {
        return new ResponseStrategyImpl(this);
    }

    /**
     * 该网络请求能进行缓存
     */
    public void sendRequest(String url,
                            HashMap<String, String> paramsMap,
                            boolean cacheEnable, int what) {
        cacheEnabled = cacheEnable;
        if (cacheEnabled) {
            String key = buildCacheKey(url) + what + buildParamString(paramsMap);
            cacheWriter = new JSONCacheFile(key);
            if (cacheWriter.exists()) {
                String str = cacheWriter.load();
                if (!TextUtils.isEmpty(str)) {
                    // The cached text goes through the wrapper to the caller; event 12 is neither
                    // 5 nor 0, so it is not saved again or closed.
                    eventListener.onHttpEvent(12, str);
                }
            }
        }
        // The network request is posted whether or not cached text was delivered.
        onPost(url, paramsMap);
    }

    /**
     * Joins each key and value with no separator, in the map's entrySet order; a null or empty map
     * adds nothing to the key.
     */
    private String buildParamString(Map<String, String> paramsMap) {
        if (paramsMap != null && paramsMap.size() > 0) {
            StringBuilder sb = new StringBuilder();
            Set<Entry<String, String>> set = paramsMap.entrySet();
            for (Entry<String, String> entry : set) {
                sb.append(entry.getKey()).append(entry.getValue());
            }
            return sb.toString();
        }
        return "";
    }

    private String buildCacheKey(String url) {
        StringBuilder sb = new StringBuilder();
        try {
            // Without a '?', indexOf gives -1 and substring throws, so the catch below uses the
            // whole URL as the key.
            int start_index = url.indexOf("?");
            int length = url.length();
            sb.append(url.substring(0, start_index)).append("?");
            if (start_index > 0) {
                String paramString = url.substring(start_index + 1, length);
                String[] groups = paramString.split("&");
                for (String keyValue : groups) {
                    // Parameters with these prefixes are left out of the key, so URLs that differ
                    // only in them share one cache entry.
                    if (!keyValue.startsWith("usr") &&
                            !keyValue.startsWith("rgt") &&
                            !keyValue.startsWith("zysid") &&
                            !keyValue.startsWith("zyeid") &&
                            !keyValue.startsWith("p1=") &&
                            !keyValue.startsWith("p3=") &&
                            !keyValue.startsWith("p21=")) {
                        sb.append(keyValue).append("&");
                    }
                }
            }
            // 添加账号后缀
            sb.append(Account.getInstance().getSessionQuery());
        } catch (Exception e) {
            // On any failure the partial key is discarded and the raw URL is used instead.
            sb.setLength(0);
            sb.append(url);
        }
        return sb.toString();
    }

    @Override
    protected String transformUrl(String url) {
        return Utils.transformUrl(url);
    }

    class CacheEventListener implements OnHttpsEventListener {
        OnHttpsEventListener target;

        public void setTarget(OnHttpsEventListener eventListener) {
            target = eventListener;
        }

        @Override
        public void onHttpEvent(int what, Object event) {
            if (target != null) {
                target.onHttpEvent(what, event);
                // The caller is notified before the response is saved or the writer closed; with
                // no target set, nothing is saved either.
                if (cacheEnabled && what == 5 && cacheWriter != null
                        && event instanceof String) {
                    cacheWriter.save((String) event);
                } else if (cacheEnabled && what == 0 && cacheWriter != null) {
                    cacheWriter.close();
                }
            }
        }
    }
}
