/*
 * Handles the reading menu's style list and its read-type button. Each changes the shared read
 * config through ConfigMgr, then asks the fragment's layout core to show the change.
 */
package com.torbedor.iReader.read.ui;

import android.view.View;

import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.Config.Config_Read;
import com.torbedor.iReader.read.Config.Config_Read_Summary;
import com.torbedor.iReader.ui.extension.view.listener.ProgressButtonListener;

/**
 * Text style of the reading menu (line and paragraph spacing), and the way the progress slider
 * moves: by chapter (0) or through the whole book (1).
 */
class BookProgressButtonListener implements ProgressButtonListener {
    final BookBrowserFragment fragment;

    BookProgressButtonListener(BookBrowserFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(Config_Read_Summary ts, int index) {
        // A null summary changes nothing.
        if (ts == null) {
            return;
        }
        ConfigMgr.getInstance().getReadConfig().changeStyleTo(ts.file, fragment.configChanger.getRenderConfig());
        // Without a layout core the config is still changed; it is laid out only when a core
        // exists.
        if (fragment.layoutCore != null) {
            fragment.applyReadConfig();
            fragment.scheduleRefresh();
        }
    }

    @Override
    public boolean onReadTypeChanged(View v) {
        Config_Read config = ConfigMgr.getInstance().getReadConfig();
        // Only 0 becomes 1; any other stored value, for example 1 or 2, becomes 0.
        config.changeReadProgressModeTo(config.mCustomReadProgressMode == 0 ? 1 : 0);
        if (fragment.layoutCore != null) {
            fragment.layoutCore.onRefreshInfobar();
        }
        return true;
    }
}
