/*
 * Main-thread step after a successful WeChat bind: it reads the account state again and shows it.
 */
package account.ui.presenter;

class PcodeLoginSuccessRunnable implements Runnable {
    final PcodeLoginListener listener;

    PcodeLoginSuccessRunnable(PcodeLoginListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.presenter.loadAccountInfo();
    }
}
