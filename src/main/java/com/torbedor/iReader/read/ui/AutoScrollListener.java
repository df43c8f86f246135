package com.torbedor.iReader.read.ui;

import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.ui.window.WindowAutoScroll;

/**
 * The speed slider of the auto-scroll panel shows 101 minus the speed; a new value changes the
 * speed by the difference. Leaving the panel's auto reading quits it.
 */
class AutoScrollListener implements WindowAutoScroll.ListenerAutoScroll {
    final BookBrowserFragment fragment;
    final WindowAutoScroll window;

    AutoScrollListener(BookBrowserFragment fragment, WindowAutoScroll window) {
        this.fragment = fragment;
        this.window = window;
    }

    @Override
    public void onChangeSpeed(int value) {
        int speed = 101 - value;
        fragment.changeAutoScrollSpeed(speed - ConfigMgr.getInstance().getReadConfig().mAutoScrollSpeed);
    }

    @Override
    public void onExitAutoScroll() {
        fragment.quitAutoRead();
    }
}
