/*
 * Runs on the main thread after the third-party login finishes: it closes the loading dialog and
 * reads the account details into the view again.
 */
package account.ui.presenter;

class AccountSafetyLoginRunnable implements Runnable {
    final AccountSafetyLoginListener listener;

    AccountSafetyLoginRunnable(AccountSafetyLoginListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        if (!listener.presenter.isViewAttached()) {
            return;
        }

        listener.presenter.getView().hideProgressDialog();
        listener.presenter.loadAccountInfo();
    }
}
