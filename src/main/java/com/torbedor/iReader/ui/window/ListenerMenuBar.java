package com.torbedor.iReader.ui.window;

/**
 * A menu item of a reader window was chosen: the window, the item and where it was touched.
 */
public interface ListenerMenuBar {
    void onMenuBar(int windowId, int menuId, int x, int y);
}
