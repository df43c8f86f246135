package com.torbedor.iReader.ui.fragment;

import android.view.View;

/**
 * Runs after the message list changed: shows the list when it has rows, else the empty view, and
 * tells the state listener.
 */
class LayoutUpdateRunnable implements Runnable {
    final MessageBaseFragment fragment;

    LayoutUpdateRunnable(MessageBaseFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (fragment.adapter.isEmpty()) {
            fragment.listView.setVisibility(View.GONE);
            fragment.emptyView.setVisibility(View.VISIBLE);
            fragment.onDataEmpty();
        } else {
            fragment.emptyView.setVisibility(View.GONE);
            fragment.listView.setVisibility(View.VISIBLE);
        }
        fragment.updateEmptyState();
    }
}
