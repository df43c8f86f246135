/*
 * Asks the login view to retry when run; LoginPresenter posts it 800 ms after error 90001.
 */
package account.ui.presenter;

class RetryLoginRunnable implements Runnable {
    final LoginPresenter presenter;

    RetryLoginRunnable(LoginPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void run()
    {
        presenter.getView().retryLogin();

    }
}
