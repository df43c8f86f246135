package com.torbedor.net.netHelper;

import com.torbedor.iReader.plugin.PluginRely;

/**
 * Network listener for POST requests, created by NetHelper.startPost. Event 0 hides the loading
 * dialog and posts an error. Event 5 hides the dialog and parses the response as not coming from
 * cache. Other event values are ignored.
 */
class PostHttpListener implements PluginRely.IPluginHttpListener {
    final NetHelper netHelper;
    final boolean useLoading;
    final Class responseType;
    final NetCallback netCallback;

    PostHttpListener(NetHelper netHelper, boolean useLoading, Class responseType, NetCallback netCallback) {
        this.netHelper = netHelper;
        this.useLoading = useLoading;
        this.responseType = responseType;
        this.netCallback = netCallback;
    }

    @Override
    public void onHttpEvent(int what, Object response, Object... objects) {
        switch (what) {
            case 0:
                // 网络请求失败
                netHelper.hideLoading(useLoading);
                // A String response ending in "404" maps to CODE_NOT_FOUND, anything else to
                // CODE_NET_ERROR; the message is null, so BaseNetCallback shows its default text.
                int errorCode = NetResponse.CODE_NET_ERROR;
                if (response instanceof String && ((String) response).endsWith("404")) {
                    errorCode = NetResponse.CODE_NOT_FOUND;
                }
                netHelper.postError(netCallback, errorCode, null, false);
                break;
            case 5:
                netHelper.hideLoading(useLoading);
                netHelper.parseResponse(response, responseType, netCallback, false);
                break;
        }
    }
}
