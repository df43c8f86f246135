/*
 * Listener on SetPwdPresenter's LoginModel. A bind result closes the activity at once, except in
 * the forget-password flow. There SetPwdSuccessRunnable is posted to wait for the finish delay and
 * then broadcast login finish.
 */
package account.ui.presenter;

import com.torbedor.iReader.account.Login.model.LoginModel;

class SetPwdLoginCallback implements LoginModel.LoginResultListener {
    final SetPwdPresenter presenter;

    SetPwdLoginCallback(SetPwdPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onLoginSuccess(boolean isNewUser) {

    }

    @Override
    public void onLoginError(int errorCode, String msg, String phone) {

    }

    @Override
    public void onBindResult(boolean isNewUser) {
        if (!presenter.isViewAttached()) {
            return;
        }

        if (!presenter.isForgetPwd) {
            presenter.getView().getActivity().finish();
        } else {
            presenter.getView().getHandler().post(new SetPwdSuccessRunnable(this, isNewUser));
        }
    }
}
