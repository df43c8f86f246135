/*
 * Cancel hook for the change-phone check progress dialog: dismissing the dialog cancels the POST
 * held in netTask, which changePhoneCheck created for it.
 */
package account.ui.presenter;

import com.torbedor.iReader.app.APP;
import com.torbedor.net.CacheNetHelper;

class ChangePhoneCancelListener implements APP.CancelCallback {
    final LoginPcodePresenter presenter;
    final CacheNetHelper netTask;

    ChangePhoneCancelListener(LoginPcodePresenter presenter, CacheNetHelper netTask) {
        this.presenter = presenter;
        this.netTask = netTask;
    }

    @Override
    public void onCancel(Object o) {
        netTask.cancel();
    }
}
