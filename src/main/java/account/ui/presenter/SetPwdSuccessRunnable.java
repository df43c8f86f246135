/*
 * Posted after a bind result in the forget-password flow. It stores the finish delay on the
 * presenter, where SetPwdFinishRunnable reads it, then schedules that runnable after the same
 * delay if the view is still attached.
 */
package account.ui.presenter;

import com.torbedor.iReader.account.LoginActivityHelper;

class SetPwdSuccessRunnable implements Runnable {
    final SetPwdLoginCallback callback;
    final boolean success;

    SetPwdSuccessRunnable(SetPwdLoginCallback callback, boolean success) {
        this.callback = callback;
        this.success = success;
    }

    @Override
    public void run() {
        callback.presenter.delayMillis = LoginActivityHelper.getFinishDelay(success);
        if (!callback.presenter.isViewAttached()) {
            return;
        }

        callback.presenter.getView().getHandler().postDelayed(new SetPwdFinishRunnable(this), callback.presenter.delayMillis);
    }
}
