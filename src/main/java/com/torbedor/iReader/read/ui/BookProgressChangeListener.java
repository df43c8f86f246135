/*
 * Passes the reading menu's brightness, theme and eye-protection choices to the shared read
 * configuration. Then, for brightness and theme, it makes the window, the open page and the status
 * bar follow that configuration.
 */
package com.torbedor.iReader.read.ui;

import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.Config.Config_Read;
import com.torbedor.iReader.read.Config.Config_Read_Summary;
import com.torbedor.iReader.ui.extension.view.listener.ProgressChangeListener;

/**
 * Brightness and theme of the reading menu: the panel's slider reports the brightness in
 * hundredths, the window takes it from 0 to 1; a theme changes the page colours.
 */
class BookProgressChangeListener implements ProgressChangeListener {
    final BookBrowserFragment fragment;

    BookProgressChangeListener(BookBrowserFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onChangeBright(float line) {
        Config_Read config = ConfigMgr.getInstance().getReadConfig();
        // Any move of the slider turns auto brightness off before the new value is stored.
        config.enableAutoBrightness(false);
        // A slider value of 60 is stored as 0.6.
        config.changeBrightnessTo(line / 100f);
        fragment.hostActivity.setBrightnessToConfig();
    }

    @Override
    public void onThemeItemClick(Config_Read_Summary summary, int line) {
        // A null summary changes nothing, not even the status bar colour.
        if (summary == null) {
            return;
        }
        ConfigMgr.getInstance().getReadConfig().changeThemeTo(summary.file, fragment.configChanger.getRenderConfig());
        // The page is laid out and redrawn only once a layout core exists, but the status bar
        // colour is updated either way.
        if (fragment.layoutCore != null) {
            fragment.applyReadConfig();
            fragment.scheduleRefresh();
        }
        fragment.updateStatusBarColor();
    }

    @Override
    public void onEyeProtectOpen(boolean isEyeProtect) {
        ConfigMgr.getInstance().getReadConfig().changeProtectEyes(isEyeProtect);
    }
}
