package com.torbedor.iReader.read.ui;

import com.torbedor.iReader.ui.window.ListenerWindowStatus;

/**
 * When the font window closes, the fonts chosen in it are laid out.
 */
class AllFontWindowListener implements ListenerWindowStatus {
    final BookBrowserFragment fragment;

    AllFontWindowListener(BookBrowserFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onOpened(int id) {
    }

    @Override
    public void onClosed(int id) {
        if (fragment.layoutCore != null) {
            fragment.applyReadConfig();
            fragment.scheduleRefresh();
        }
    }
}
