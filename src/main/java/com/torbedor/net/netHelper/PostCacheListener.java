package com.torbedor.net.netHelper;

import com.torbedor.iReader.plugin.PluginRely;

/**
 * Cache listener for POST requests, built the same way as the GET one. It parses cached text as
 * coming from cache and reports availability only when the server code was success.
 */
class PostCacheListener implements PluginRely.IPluginHttpCacheListener {
    final NetHelper netHelper;
    final Class responseType;
    final NetCallback netCallback;

    PostCacheListener(NetHelper netHelper, Class responseType, NetCallback netCallback) {
        this.netHelper = netHelper;
        this.responseType = responseType;
        this.netCallback = netCallback;
    }

    @Override
    public boolean isCacheAvailable(String readCache, Object... objects) {
        return netHelper.parseResponse(readCache, responseType, netCallback, true);
    }
}
