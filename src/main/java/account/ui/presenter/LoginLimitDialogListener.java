/*
 * Footer listener for the dialog LoginPresenter shows on error 70004: event 11 makes the view
 * retry login, other events are ignored, and nothing happens once the view has detached.
 */
package account.ui.presenter;

import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;

class LoginLimitDialogListener implements IDefaultFooterListener {
    final LoginPresenter presenter;

    LoginLimitDialogListener(LoginPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onEvent(int which, Object data)
    {
        if (!presenter.isViewAttached())
        {return;}

        if (11 == which)
        {
            presenter.getView().retryLogin();
        }
    }
}
