/*
 * Handles a pick in the reader's more menu. It closes the menu windows first, then translates the
 * item id into an action code for the owner's ListenerMenuBar.
 */
package com.torbedor.iReader.read.ui;

import com.torbedor.iReader.ui.extension.pop.item.MenuItem;
import com.torbedor.iReader.ui.window.IWindowControl;
import com.torbedor.iReader.ui.window.ListenerSite;
import com.torbedor.iReader.ui.window.WindowListSite;

class ReadMoreMenuListener implements ListenerSite {
    final IWindowControl control;
    final WindowListSite site;
    final ReadMoreMenuHelper owner;

    ReadMoreMenuListener(ReadMoreMenuHelper readMoreMenuHelper, IWindowControl iWindowControl, WindowListSite windowListSite) {
        owner = readMoreMenuHelper;
        control = iWindowControl;
        site = windowListSite;
    }

    @Override
    public void onSite(MenuItem menuItem) {
        // Both window ids are dismissed and the site is closed without animation before dispatch,
        // so the chosen action runs with the menu already gone.
        control.dissmiss(900000001);
        control.dissmiss(900000000);
        site.closeWithoutAnimation();
        // Each item id maps to the code passed as the second argument. Only 32 and 33 keep their
        // value; the others change, for example 20 to 2, 35 to 25 and 37 to 24. An unlisted id
        // just closes the menu.
        switch (menuItem.mId) {
            case 20:
                owner.menuBar.onMenuBar(0, 2, 0, 0);
                break;
            case 21:
                owner.menuBar.onMenuBar(0, 3, 0, 0);
                break;
            case 25:
                owner.menuBar.onMenuBar(0, 12, 0, 0);
                break;
            case 28:
                owner.menuBar.onMenuBar(0, 16, 0, 0);
                break;
            case 29:
                owner.menuBar.onMenuBar(0, 17, 0, 0);
                break;
            case 32:
                owner.menuBar.onMenuBar(0, 32, 0, 0);
                break;
            case 33:
                owner.menuBar.onMenuBar(0, 33, 0, 0);
                break;
            case 35:
                owner.menuBar.onMenuBar(0, 25, 0, 0);
                break;
            case 37:
                owner.menuBar.onMenuBar(0, 24, 0, 0);
                break;
        }
    }
}
