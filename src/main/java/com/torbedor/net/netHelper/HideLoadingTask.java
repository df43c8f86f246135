/*
 * Posted by NetHelper.hideLoading; it clears both loading flags so the next request can show a
 * dialog again, then hides the progress dialog.
 */
package com.torbedor.net.netHelper;

import com.torbedor.iReader.plugin.PluginRely;

class HideLoadingTask implements Runnable {
    final NetHelper netHelper;

    HideLoadingTask(NetHelper netHelper) {
        this.netHelper = netHelper;
    }

    @Override
    public void run() {
        netHelper.isLoading = false;
        netHelper.isDialogShowing = false;
        PluginRely.hideProgressDialog();
    }
}
