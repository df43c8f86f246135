package com.torbedor.iReader.ui.fragment;

/**
 * Redraws the message list after a row's read state changed.
 */
class PostRefreshRunnable implements Runnable {
    final MessageBaseFragment fragment;

    PostRefreshRunnable(MessageBaseFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.adapter.notifyDataSetChanged();
    }
}
