package com.torbedor.iReader.ui.fragment;

/**
 * A refresh asked for before the presenter's view was attached; run from onViewCreated.
 */
class PendingRefreshRunnable implements Runnable {
    final MessageBaseFragment fragment;

    PendingRefreshRunnable(MessageBaseFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.refresh();
    }
}
