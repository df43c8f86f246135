package com.torbedor.iReader.read.ui;

import android.text.TextUtils;

import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.ui.extension.view.listener.TextSlideListener;

/**
 * Font size (in pixels) and font of the reading menu; the page is laid out again with them.
 */
class BookTextSlideListener implements TextSlideListener {
    final BookBrowserFragment fragment;

    BookTextSlideListener(BookBrowserFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onChangeFontSize(int line) {
        ConfigMgr.getInstance().getReadConfig().changeFontSizeTo(line, fragment.configChanger.getRenderConfig());
        if (fragment.layoutCore != null) {
            fragment.layoutCore.setConfigFontSize(line);
            fragment.layoutCore.applyConfigChange();
            fragment.scheduleRefresh();
        }
    }

    /** No name is the font panel's change button: the menu gives way to the list of fonts. */
    @Override
    public void onChangeFont(String fontName) {
        if (TextUtils.isEmpty(fontName)) {
            fragment.mControl.dissmiss(900000000);
            fragment.mWindowMenu.onShowFont();
            return;
        }
        ConfigMgr.getInstance().getReadConfig().changeFontFamilyTo(fontName, fragment.configChanger.getRenderConfig());
        if (fragment.layoutCore != null) {
            fragment.layoutCore.setConfigFontFamily(fontName);
            fragment.layoutCore.applyConfigChange();
            fragment.scheduleRefresh();
        }
    }
}
