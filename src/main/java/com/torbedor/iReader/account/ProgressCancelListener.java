/*
 * Cancels the auth HTTP channel when the cancel callback of the progress dialog shown by
 * LoginHelper.requestAuth fires.
 */
package com.torbedor.iReader.account;

import com.torbedor.iReader.app.APP;
import com.torbedor.net.HttpChannel;

final class ProgressCancelListener implements APP.CancelCallback {
    final HttpChannel request;

    ProgressCancelListener(HttpChannel request) {
        this.request = request;
    }

    @Override
    public void onCancel(Object obj) {
        request.cancel();
    }
}
