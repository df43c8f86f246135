/*
 * Shows a loading dialog when a password set or reset request starts. On the result, it hides the
 * dialog at once and wraps the outcome, with this adapter, in a PwdChangeResultRunnable. That
 * runnable is posted through the model's handler, or run on the calling thread when the model has
 * no handler.
 */
package com.torbedor.iReader.account.Login.model;

import com.torbedor.iReader.account.SmsLoginCallback;
import com.torbedor.iReader.app.APP;
import com.torbedor.read.iReader.plugin.R;

/**
 * Shows progress while the password is set or reset, then its outcome on the main thread.
 */
class SmsLoginCallbackAdapter implements SmsLoginCallback {

    final LoginModel model;

    SmsLoginCallbackAdapter(LoginModel model) {
        this.model = model;
    }

    @Override
    public void onStart() {
        APP.showProgressDialog(APP.getString(R.string.loading));
    }

    @Override
    public void onResult(boolean ret, int error, String errorMsg) {
        APP.hideProgressDialog();
        PwdChangeResultRunnable result = new PwdChangeResultRunnable(this, ret, error, errorMsg);
        // Handler.post queues the runnable on the handler's looper, so it runs after this callback
        // has returned.
        if (model.handler != null) {
            model.handler.post(result);
        } else {
            result.run();
        }
    }
}
