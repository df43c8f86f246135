/*
 * Attached to the progress dialog by NetHelper.showLoadingIfNeeded. Cancelling the dialog resets
 * NetHelper's loading flags, so later requests can show their own dialog, then cancels this
 * request's container.
 */
package com.torbedor.net.netHelper;

import com.torbedor.iReader.plugin.PluginRely;

class LoadingDialogListener implements PluginRely.IPluginOnDialogEventListener {
    final NetHelper netHelper;
    final PluginRely.HttpChannelContainer httpChannelContainer;

    LoadingDialogListener(NetHelper netHelper, PluginRely.HttpChannelContainer httpChannelContainer) {
        this.netHelper = netHelper;
        this.httpChannelContainer = httpChannelContainer;
    }

    @Override
    public void onCancel(Object content) {
        netHelper.isLoading = false;
        netHelper.isDialogShowing = false;
        httpChannelContainer.cancel();
    }
}
