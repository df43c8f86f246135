package com.torbedor.iReader.read.Config;

import android.content.SharedPreferences;

import com.torbedor.iReader.app.APP;

/**
 * The reading presets the user saved last (theme, style and layout files), kept in the
 * preferences file Config_Read.USER_LAST_SAVE.
 */
public class Config_UserStore {
    public String mTheme;
    public String mStyle;
    public String mLayout;

    public static Config_UserStore load() {
        Config_UserStore store = new Config_UserStore();
        SharedPreferences ini = APP.getAppContext().getSharedPreferences(Config_Read.USER_LAST_SAVE, APP.getPreferenceMode());
        store.mTheme = ini.getString("UseThemeFile", null);
        store.mStyle = ini.getString("UseStyleFile", null);
        store.mLayout = ini.getString("UseLayoutFile", null);
        return store;
    }
}
