/*
 * Lists the calls for showing, closing and looking up floating windows by int id, plus a key-event
 * hook.
 */
package com.torbedor.iReader.ui.window;

import android.view.KeyEvent;

/**
 * 按id管理页面上的浮动窗口
 */
public interface IWindowControl {
    void show(int id, AbsWindow window);

    void dissmiss(int id);

    boolean isShowing(int id);

    AbsWindow getWindow(int id);

    boolean hasShowWindow();

    boolean dispathKey(KeyEvent event);
}
