/*
 * Posted by finishLoginWithDelay. It asks for the success finish delay and, if the view is still
 * attached, schedules PcodeLoginFinishRunnable to broadcast login finish after it.
 */
package account.ui.presenter;

import com.torbedor.iReader.account.LoginActivityHelper;

class PcodeLoginDelayRunnable implements Runnable {
    final LoginPcodePresenter presenter;

    PcodeLoginDelayRunnable(LoginPcodePresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void run() {
        final int delay = LoginActivityHelper.getFinishDelay(true);
        if (!presenter.isViewAttached()) {
            return;
        }
        
        presenter.getView().getHandler().postDelayed(new PcodeLoginFinishRunnable(this, delay), delay);
    }
}
