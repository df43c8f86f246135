/*
 * Carries a password-change outcome from SmsLoginCallbackAdapter. Success shows the
 * change-password toast and reports onBindResult(true); failure shows a toast with the mapped
 * error message and does not call the listener.
 */
package com.torbedor.iReader.account.Login.model;

import com.torbedor.iReader.app.APP;
import com.torbedor.read.iReader.plugin.R;

class PwdChangeResultRunnable implements Runnable{

    final SmsLoginCallbackAdapter owner;
    final boolean success;
    final int code;
    final String message;

    PwdChangeResultRunnable(SmsLoginCallbackAdapter owner, boolean success, int code, String message){
        this.owner = owner;
        this.success = success;
        this.code = code;
        this.message = message;
    }

    @Override
    public void run() {
        if (success) {
            APP.showToast(R.string.tip_change_pwd_success);
            owner.model.loginListener.onBindResult(true);
        } else {
            // getErrorMessage turns code -1 into the network error string; for other codes the
            // server message is shown as it is.
            APP.showToast(owner.model.getErrorMessage(code, message));
        }
    }
}
