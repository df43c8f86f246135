/*
 * When the quick-read window itself closes, leaves search highlighting in layoutCore and schedules
 * a page refresh. Other windows closing, and all open events, are ignored.
 */
package com.torbedor.iReader.read.ui;

import com.torbedor.iReader.ui.window.ListenerWindowStatus;
import com.torbedor.iReader.ui.window.WindowReadQuick;

class QuickWindowCloseListener implements ListenerWindowStatus {
    @Override
    public void onOpened(int win) {
    }

    @Override
    public void onClosed(int win) {
        // The window id is compared so that this listener reacts only to its own window.
        if (quickWindow.getId() == win) {
            fragment.layoutCore.exitSearchHighlight();
            fragment.scheduleRefresh();
        }
    }

    QuickWindowCloseListener(BookBrowserFragment fragment, WindowReadQuick quickWindow) {
        this.fragment = fragment;
        this.quickWindow = quickWindow;
    }

    final BookBrowserFragment fragment;
    final WindowReadQuick quickWindow;
}
