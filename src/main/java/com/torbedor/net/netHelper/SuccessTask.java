/*
 * Posted by NetHelper.postSuccess to the main-looper handler; run hands the parsed data and the
 * from-cache flag to onSuccess. The data is a String, JSONObject, JSONArray or bean, depending on
 * the callback's resolved type.
 */
package com.torbedor.net.netHelper;

class SuccessTask implements Runnable {
    final NetHelper netHelper;
    final NetCallback netCallback;
    final Object data;
    final boolean fromCache;

    SuccessTask(NetHelper netHelper, NetCallback netCallback, Object data, boolean fromCache) {
        this.netHelper = netHelper;
        this.netCallback = netCallback;
        this.data = data;
        this.fromCache = fromCache;
    }

    @Override
    public void run() {
        netCallback.onSuccess(data, fromCache);
    }
}
