/*
 * Sends the ordered login-finished broadcast after LoginStateRunnable's delay, unless the view has
 * detached by then.
 */
package account.ui.presenter;

import android.content.Intent;

import com.torbedor.iReader.idea.ActionManager;

class LoginFinishBroadcaster implements Runnable {
    final LoginStateRunnable task;
    final int resultCode;

    LoginFinishBroadcaster(LoginStateRunnable task, int resultCode) {
        this.task = task;
        this.resultCode = resultCode;
    }

    @Override
    public void run()
    {
        if (!task.presenter.isViewAttached())
        {return;}

        Intent intent = new Intent("MSG_NOTIFIY_LOGIN_FINISH");
        intent.putExtra("loginSuccess", task.success);
        // True only when the result code is 0; the same code also served as the post delay.
        intent.putExtra("needFinishAnimation", resultCode == 0);
        ActionManager.sendOrderedBroadcast(intent);
    }
}
