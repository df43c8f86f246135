/*
 * Receives login results for LoginRegisterPresenter. An error becomes a toast of its message. A
 * bind result, while the view is attached, is posted to the view's handler as
 * LoginSuccessRunnable, which then schedules the login-finish broadcast.
 */
package account.ui.presenter;

import com.torbedor.iReader.account.Login.model.LoginModel;
import com.torbedor.iReader.app.APP;

class LoginResultCallback implements LoginModel.LoginResultListener {
    final LoginRegisterPresenter presenter;

    LoginResultCallback(LoginRegisterPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onLoginSuccess(boolean isNewUser) {

    }

    @Override
    public void onLoginError(int errorCode, String msg, String phone) {
        APP.showToast(msg);
    }

    @Override
    public void onBindResult(boolean isNewUser) {
        if (!presenter.isViewAttached()) {
            return;
        }

        presenter.getView().getHandler().post(new LoginSuccessRunnable(this, isNewUser));
    }
}
