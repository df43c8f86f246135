/*
 * Reports the login outcome to LoginActivityHelper, then schedules the finish broadcast if the
 * view is still attached.
 */
package account.ui.presenter;

import com.torbedor.iReader.account.LoginActivityHelper;

class LoginStateRunnable implements Runnable {
    final LoginPresenter presenter;
    final boolean success;

    LoginStateRunnable(LoginPresenter presenter, boolean success) {
        this.presenter = presenter;
        this.success = success;
    }

    @Override
    public void run()
    {
        int result = LoginActivityHelper.handleLoginResult(success);

        if (!presenter.isViewAttached())
        {return;}

        // The helper's result is both the delay in milliseconds and the code: 0 posts at once and
        // requests the finish animation.
        presenter.handler.postDelayed(new LoginFinishBroadcaster(this, result), result);

    }

}
