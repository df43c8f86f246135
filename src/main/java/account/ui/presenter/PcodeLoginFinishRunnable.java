/*
 * Sends the ordered login-finish broadcast for the code page, always as a success, once the delay
 * has passed and if the view is still attached.
 */
package account.ui.presenter;

import android.content.Intent;

import com.torbedor.iReader.idea.ActionManager;

class PcodeLoginFinishRunnable implements Runnable {
    final PcodeLoginDelayRunnable delayRunnable;
    final int delay;

    PcodeLoginFinishRunnable(PcodeLoginDelayRunnable delayRunnable, int delay) {
        this.delayRunnable = delayRunnable;
        this.delay = delay;
    }

    @Override
    public void run() {
        if (!delayRunnable.presenter.isViewAttached()) {
            return;
        }

        Intent i = new Intent("MSG_NOTIFIY_LOGIN_FINISH");
        i.putExtra("loginSuccess", true);
        // needFinishAnimation is true only when the delay was zero.
        i.putExtra("needFinishAnimation", delay == 0);
        ActionManager.sendOrderedBroadcast(i);
    }
}
