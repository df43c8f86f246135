/*
 * Last step of the chain LoginResultCallback, LoginSuccessRunnable, this class. After the delay,
 * and only if the view is still attached, it sends the ordered login-finish broadcast with the
 * outcome.
 */
package account.ui.presenter;

import android.content.Intent;

import com.torbedor.iReader.idea.ActionManager;

class LoginFinishBroadcastRunnable implements Runnable {
    final LoginSuccessRunnable successRunnable;
    final int delay;

    LoginFinishBroadcastRunnable(LoginSuccessRunnable successRunnable, int delay) {
        this.successRunnable = successRunnable;
        this.delay = delay;
    }

    @Override
    public void run() {
        if (!successRunnable.callback.presenter.isViewAttached()) {
            return;
        }

        Intent i = new Intent("MSG_NOTIFIY_LOGIN_FINISH");
        i.putExtra("loginSuccess", successRunnable.success);
        // needFinishAnimation is true only when no delay was applied.
        i.putExtra("needFinishAnimation", delay == 0);
        ActionManager.sendOrderedBroadcast(i);
    }
}
