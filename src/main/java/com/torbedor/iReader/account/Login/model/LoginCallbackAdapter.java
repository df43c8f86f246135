/*
 * Bridges LoginCallback events into LoginModel: it shows and hides the progress dialog and turns
 * results into LoginResultListener calls, posting errors to the main thread when the model has a
 * handler.
 */
package com.torbedor.iReader.account.Login.model;

import com.torbedor.iReader.account.LoginCallback;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.read.iReader.plugin.R;

class LoginCallbackAdapter implements LoginCallback {

    final LoginModel model;

    LoginCallbackAdapter(LoginModel model){
        this.model = model;
    }

    @Override
    public void onShowLoading() {
        // When PluginRely.isZyAccount is true a plain loading dialog is shown; otherwise a binding
        // dialog that can be cancelled through ProgressCancelListener.
        if (PluginRely.isZyAccount()) {
            APP.showProgressDialog(APP.getString(R.string.loading));
        } else {
            APP.showProgressDialog(APP.getString(R.string.binding_account),
                    new ProgressCancelListener(this));
        }
    }

    @Override
    public void onLoginResult(boolean isSuccess, String bindtype, int errorCode, String msg) {
        APP.hideProgressDialog();
        if (isSuccess) {
            // Success is reported through onBindResult(true), not onLoginSuccess.
            model.loginListener.onBindResult(true);
        } else {
            // A failure with error code 0 only hides the dialog and reports nothing.
            if (errorCode == 0) {
                return;
            }

            // The handler exists only when LoginModel was built with a Context; the no-argument
            // constructor leaves it null, so errors are then delivered on the calling thread.
            if (model.handler != null) {
                model.handler.post(new ErrorNotifyRunnable(this, errorCode, msg, bindtype));
            } else {
                msg = model.getErrorMessage(errorCode, msg);
                model.loginListener.onLoginError(errorCode, msg, bindtype);
            }
        }
    }
}
