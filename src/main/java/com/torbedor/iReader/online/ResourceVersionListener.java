/*
 * Listens to the web cache version check request. Event 5 passes the response text to the updater
 * and then starts downloads. Event 10 compares the received etag and last-modified headers with
 * the cached pair (index 0 and 1). It saves both values only when at least one of them differs.
 */
package com.torbedor.iReader.online;

import com.torbedor.net.OnHttpEventListener;
import com.torbedor.net.HttpChannel;

import java.util.LinkedHashMap;
import com.torbedor.net.AbsHttpChannel;

class ResourceVersionListener implements OnHttpEventListener {

    final WebCacheUpdater owner;
    final String[] cachedHeaders;

    ResourceVersionListener(WebCacheUpdater owner, String[] cachedHeaders) {
        this.owner = owner;
        this.cachedHeaders = cachedHeaders;
    }

    @Override
    public void onHttpEvent(AbsHttpChannel request, int eventType, Object data) {
        switch (eventType) {
            case 5:
                // handleResponse runs before startDownloads, so the downloads act on whatever the
                // response handling recorded.
                this.owner.handleResponse((String) data);
                this.owner.startDownloads();
                break;
            case 10:
                // response headers: store etag / last-modified when they changed
                String etag = this.cachedHeaders[0];
                boolean changed = false;
                LinkedHashMap headers = (LinkedHashMap) data;
                // A header missing from the response keeps its cached value, so saving after one
                // header changes never erases the other.
                if (headers != null && headers.containsKey("etag") && !((String) headers.get("etag")).equals(etag)) {
                    etag = (String) headers.get("etag");
                    changed = true;
                }

                String lastModified = this.cachedHeaders[1];
                if (headers != null && headers.containsKey("last-modified") && !((String) headers.get("last-modified")).equals(lastModified)) {
                    lastModified = (String) headers.get("last-modified");
                    changed = true;
                }

                if (changed) {
                    WebCacheUpdater.saveCacheHeaders(etag, lastModified);
                }
                break;
            default:
                break;
        }

    }
}
