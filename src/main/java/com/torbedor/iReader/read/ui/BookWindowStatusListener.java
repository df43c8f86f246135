package com.torbedor.iReader.read.ui;

import com.torbedor.iReader.ui.window.ListenerWindowStatus;

/**
 * The reading menu bar opened or closed: with the system bar hidden while reading, it goes
 * again when the menu closes.
 */
class BookWindowStatusListener implements ListenerWindowStatus {
    final BookBrowserFragment fragment;

    BookWindowStatusListener(BookBrowserFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onOpened(int id) {
    }

    @Override
    public void onClosed(int id) {
        fragment.updateSystemBar();
        fragment.updateStatusBarColor();
    }
}
