/*
 * Bind listener for the WeChat bind started from the safety screen. A start shows a progress
 * dialog. A finish closes it and either shows the failure message or reloads the account info on
 * the main thread so the new binding appears. Both steps are skipped once the view is detached.
 */
package account.ui.presenter;

import com.torbedor.iReader.account.PhoneLoginCallback;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.read.iReader.plugin.R;

class PcodeLoginListener implements PhoneLoginCallback {
    final AccountSafetyPresenter presenter;

    PcodeLoginListener(AccountSafetyPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onStart() {
        if (presenter.isViewAttached()) {
            presenter.getView().showProgressDialog(APP.getString(R.string.progressing));
        }
    }

    @Override
    public void onFinish(boolean success, int code, String msg) {
        if (!presenter.isViewAttached()) {
            return;
        }

        presenter.getView().hideProgressDialog();
        if (success) {
            IreaderApplication.getInstance().runOnMainThread(new PcodeLoginSuccessRunnable(this));
        } else {
            APP.showToast(msg);
        }
    }

    @Override
    public void onCancel() {

    }
}
