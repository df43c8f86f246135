package com.torbedor.iReader.account;

import com.torbedor.iReader.app.APP;
import com.torbedor.net.NetRequest;

/**
 * Cancels the auth request when its progress dialog is cancelled.
 */
final class ProgressCancelListener implements APP.DialogListener {
    final NetRequest request;

    ProgressCancelListener(NetRequest request) {
        this.request = request;
    }

    @Override
    public void onCancel(Object obj) {
        request.cancel();
    }
}
