/*
 * Middle step after a bind result. It asks LoginActivityHelper for the finish delay for this
 * outcome and, if the view is still attached, schedules LoginFinishBroadcastRunnable after that
 * delay.
 */
package account.ui.presenter;

import com.torbedor.iReader.account.LoginActivityHelper;

class LoginSuccessRunnable implements Runnable {
    final LoginResultCallback callback;
    final boolean success;

    LoginSuccessRunnable(LoginResultCallback callback, boolean success) {
        this.callback = callback;
        this.success = success;
    }

    @Override
    public void run() {
        final int delay = LoginActivityHelper.getFinishDelay(success);
        if (!callback.presenter.isViewAttached()) {
            return;
        }

        callback.presenter.getView().getHandler().postDelayed(new LoginFinishBroadcastRunnable(this, delay), delay);
    }
}
