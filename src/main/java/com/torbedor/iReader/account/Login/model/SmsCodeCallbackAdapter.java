package com.torbedor.iReader.account.Login.model;

import com.torbedor.iReader.account.SmsCodeListener;

/**
 * Tells the code view that the SMS code went out, or why it did not. The code the server sent
 * back is kept for isCurrentAccount, which checks what the user types against it.
 */
class SmsCodeCallbackAdapter implements SmsCodeListener {

    final LoginModel model;

    SmsCodeCallbackAdapter(LoginModel model) {
        this.model = model;
    }

    @Override
    public void onRequestStart() {
    }

    @Override
    public void onSmsCodeResult(final boolean success, final int code, final String msg, int smsType,
                                int intervalOrRemains, final String pCode) {
        if (success) {
            LoginModel.lastAccount = pCode;
        }
        if (model.authStateListener == null) {
            return;
        }
        Runnable report = new Runnable() {
            @Override
            public void run() {
                if (model.authStateListener == null) {
                    return;
                }
                if (success) {
                    // The view knows the phone it asked for.
                    model.authStateListener.onPhoneCodeSent(null);
                } else {
                    model.authStateListener.onAuthError(code, model.getErrorMessage(code, msg));
                }
            }
        };
        if (model.handler != null) {
            model.handler.post(report);
        } else {
            report.run();
        }
    }
}
