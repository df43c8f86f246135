/*
 * Cancel hook for the safety screen's loading dialog: dismissing it cancels the third-party login
 * request held by AccountSafetyPresenter.
 */
package account.ui.presenter;

import com.torbedor.iReader.app.APP;

class LoginProgressCancelListener implements APP.CancelCallback {
    final AccountSafetyLoginListener listener;

    LoginProgressCancelListener(AccountSafetyLoginListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCancel(Object o) {
        listener.presenter.loginPresenter.cancel();
    }
}
