/*
 * Reports on the third-party login request that AccountSafetyPresenter starts. A start shows a
 * loading dialog that can cancel the request, and a finish hands control to the main thread.
 */
package account.ui.presenter;

import android.os.Bundle;

import com.torbedor.iReader.account.AccountSafetyLoginCallback;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.read.iReader.plugin.R;

class AccountSafetyLoginListener implements AccountSafetyLoginCallback {
    final AccountSafetyPresenter presenter;

    AccountSafetyLoginListener(AccountSafetyPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onStart() {
        presenter.getView().showProgressDialog(
                APP.getString(R.string.account_safety_tip_loading),
                new LoginProgressCancelListener(this),
                null
        );
    }

    @Override
    public void onFinish(boolean success, Bundle bundle) {
        // The success flag and the bundle are ignored, so the view is refreshed on the main thread
        // after every finish.
        IreaderApplication.getInstance().runOnMainThread(new AccountSafetyLoginRunnable(this));
    }
}
