/*
 * Closes the register page without an exit animation; RegisterToLoginListener posts it after
 * starting LoginActivity.
 */
package account.ui.presenter;

class FinishWithoutAnimationRunnable implements Runnable {
    final RegisterToLoginListener listener;

    FinishWithoutAnimationRunnable(RegisterToLoginListener listener) {
        this.listener = listener;
    }

    @Override
    public void run()
    {
        listener.presenter.getView().finishWithoutAnimation();
    }
}
