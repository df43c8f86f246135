/*
 * Reports a failed asset-status request to the owning AssetStatusCallback's callback, if it has
 * one, as code -1 with the generic network error text; it is posted to the UI thread, so onFailed
 * runs there.
 */
package com.torbedor.iReader.ui.presenter;

import com.torbedor.iReader.app.APP;
import com.torbedor.read.iReader.plugin.R;

class NetErrorRunnable implements Runnable {

    final AssetStatusCallback owner;
    NetErrorRunnable(AssetStatusCallback assetStatusCallback) {
        owner = assetStatusCallback;
    }

    @Override
    public void run() {
        if (owner.callback != null) {
            owner.callback.onFailed(-1, APP.getString(R.string.network_general_error));
        }

    }

}
