package account.ui.presenter;

import android.content.Intent;

import com.torbedor.iReader.idea.ActionManager;

/**
 * Broadcasts the login-finish message after the delay. Attachment is rechecked since the page may
 * have closed meanwhile.
 */
class SetPwdFinishRunnable implements Runnable {
    final SetPwdSuccessRunnable successRunnable;

    SetPwdFinishRunnable(SetPwdSuccessRunnable successRunnable) {
        this.successRunnable = successRunnable;
    }

    @Override
    public void run() {
        if (!successRunnable.callback.presenter.isViewAttached()) {
            return;
        }

        Intent i = new Intent();
        i.setAction("MSG_NOTIFIY_LOGIN_FINISH");
        i.putExtra("loginSuccess", successRunnable.success);
        // True only when the stored delay is 0.
        i.putExtra("needFinishAnimation", successRunnable.callback.presenter.delayMillis == 0);
        ActionManager.sendOrderedBroadcast(i);
        // Only the login activity hears the broadcast; a sign-in page opened in its own activity
        // (PluginRely.handleLoginInvalid) closes that activity here.
        successRunnable.callback.presenter.getView().getActivity().finish();
    }
}
