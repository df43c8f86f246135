/*
 * Handles the reply to the account auth request sent by LoginHelper.requestAuth. On event 5 it
 * hides the progress dialog and branches on the JSON code: 0 posts the success action, 50000
 * starts login, 50001 shows the bind-phone dialog with the stored message, and any other code
 * posts a toast. On event 0 it hides the dialog and then either posts the fail action or shows the
 * network error toast.
 */
package com.torbedor.iReader.account;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.net.OnHttpEventListener;
import com.torbedor.net.HttpChannel;

import org.json.JSONObject;
import com.torbedor.net.AbsHttpChannel;

final class AuthResponseHandler implements OnHttpEventListener {
    final Runnable failAction;
    final Runnable successAction;
    final String message;

    AuthResponseHandler(Runnable failAction, Runnable successAction, String message) {
        this.failAction = failAction;
        this.successAction = successAction;
        this.message = message;
    }

    @Override
    public void onHttpEvent(AbsHttpChannel request, int event, Object data) {
        switch (event) {
            case 5:
                APP.hideProgressDialog();
                // A null reply only hides the dialog; no action, toast or dialog follows.
                if (data == null) {
                    break;
                }
                // If the reply is not valid JSON, the empty catch swallows the error, so the user
                // only sees the dialog close.
                try {
                    JSONObject json = new JSONObject(data.toString());
                    // A missing code reads as -1, which falls to the default branch and shows the
                    // toast.
                    int code = json.optInt("code", -1);
                    switch (code) {
                        case 0:
                            if (successAction != null) {
                                IreaderApplication.getInstance().post(successAction);
                            }
                            break;

                        case 50000:
                            LoginHelper.loginOnUiThread();
                            break;

                        case 50001:
                            LoginHelper.showBindPhoneDialog(message);
                            break;

                        default:
                            IreaderApplication.getInstance().post(new AuthFailToast(this, json));
                    }
                } catch (Exception e) {
                }
                break;

            case 0:

                APP.hideProgressDialog();
                if (failAction != null) {
                    IreaderApplication.getInstance().post(failAction);
                } else {
                    LoginHelper.showNetworkError();
                }

        }
    }
}
