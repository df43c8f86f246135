/*
 * Callback that receives the MenuItem of a chosen pop-up menu entry.
 */
package com.torbedor.iReader.ui.window;

import com.torbedor.iReader.ui.extension.pop.item.MenuItem;

/**
 * 弹出菜单条目点击
 */
public interface ListenerSite {
    void onSite(MenuItem item);
}
