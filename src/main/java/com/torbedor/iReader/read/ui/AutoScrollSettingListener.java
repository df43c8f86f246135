package com.torbedor.iReader.read.ui;

import android.content.SharedPreferences;

import com.torbedor.iReader.ui.window.WindowAutoScroll;

/**
 * The scroll mode of the auto-scroll panel, kept under "AutoScrollMode" in the reading settings
 * and handed to the layout core.
 */
class AutoScrollSettingListener implements WindowAutoScroll.ListenerAutoScrollMode {
    final BookBrowserFragment fragment;
    final SharedPreferences sp;
    final WindowAutoScroll window;

    AutoScrollSettingListener(BookBrowserFragment fragment, SharedPreferences sp, WindowAutoScroll window) {
        this.fragment = fragment;
        this.sp = sp;
        this.window = window;
    }

    @Override
    public void onChangeMode(int mode) {
        sp.edit().putInt("AutoScrollMode", mode).apply();
        if (fragment.layoutCore != null) {
            fragment.layoutCore.setConfigScrollMode(mode);
        }
        window.setAotoScrollText(mode);
    }
}
