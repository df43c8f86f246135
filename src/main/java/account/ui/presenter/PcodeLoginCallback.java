/*
 * Listener that LoginPcodePresenter installs on its LoginModel. A bind result, whether or not it
 * succeeded, closes the code page through the cover fragment manager while the view is attached.
 * onLoginError does nothing.
 */
package account.ui.presenter;

import com.torbedor.iReader.account.Login.model.LoginModel;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;

class PcodeLoginCallback implements LoginModel.LoginResultListener {
    final LoginPcodePresenter presenter;

    PcodeLoginCallback(LoginPcodePresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onLoginSuccess(boolean isNewUser) {
        if (isNewUser) {
            presenter.isViewAttached();
        }
    }

    @Override
    public void onLoginError(int errorCode, String errorInfo, String s1) {

    }

    @Override
    public void onBindResult(boolean isSucceed) {
        if (!presenter.isViewAttached()) {
            return;
        }

        presenter.getView().getCoverFragmentManager().finishFragment((BaseFragment) presenter.getView());
    }
}
