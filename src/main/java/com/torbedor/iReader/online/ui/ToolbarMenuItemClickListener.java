/*
 * Forwards a toolbar menu click to the cover view's listener, passing the item id and the item
 * itself.
 */
package com.torbedor.iReader.online.ui;

import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

/**
 * 封面标题栏菜单（分享、规则）点击，以菜单项id通知封面事件
 */
class ToolbarMenuItemClickListener implements Toolbar.OnMenuItemClickListener {

    final OnlineCoverView coverView;

    ToolbarMenuItemClickListener(OnlineCoverView coverView) {
        this.coverView = coverView;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (coverView.listener == null) {
            // Without a listener the click is reported as not handled, so the toolbar may pass it
            // on.
            return false;
        }
        coverView.listener.onCoverEvent(coverView, item.getItemId(), item);
        return true;
    }
}
