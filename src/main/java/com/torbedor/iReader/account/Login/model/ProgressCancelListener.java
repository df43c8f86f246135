package com.torbedor.iReader.account.Login.model;

import com.torbedor.iReader.account.AccountLoginBase;
import com.torbedor.iReader.app.APP;

/**
 * Cancelling the bind progress dialog makes the pending sign-in stale, so its reply is dropped.
 */
class ProgressCancelListener implements APP.CancelCallback {

    final LoginCallbackAdapter adapter;

    ProgressCancelListener(LoginCallbackAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onCancel(Object obj) {
        AccountLoginBase.markActionTime();
    }
}
