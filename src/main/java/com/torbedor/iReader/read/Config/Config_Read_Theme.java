package com.torbedor.iReader.read.Config;

import android.content.SharedPreferences;

import com.torbedor.iReader.app.APP;

/**
 * Colours of the reading page (text, background colour or image, a font of its own), read from
 * the theme's preferences file. Keys the file lacks take the values of the built-in theme of that
 * name.
 */
public class Config_Read_Theme {
    public String mThemeName;
    public int fontColor;
    public int bgColor;
    public String bgImgPath;
    public boolean usBgImg;
    public String fontFamily;

    public static Config_Read_Theme load(String fileName) {
        Config_Read_Theme theme = new Config_Read_Theme();
        int[] colors = defaultColors(fileName);
        SharedPreferences ini = APP.getAppContext().getSharedPreferences(fileName, APP.getPreferenceMode());
        theme.mThemeName = ini.getString("DayThemeName",
                Config_Read.THEME_NIGHT.equals(fileName) ? "@string/night1" : "@string/custom");
        theme.fontColor = ini.getInt("DayFontColor", colors[0]);
        theme.bgColor = ini.getInt("DayBgColor", colors[1]);
        theme.bgImgPath = ini.getString("DayBgImgPath", null);
        theme.usBgImg = ini.getBoolean("DayUseBgImg", false) && theme.bgImgPath != null;
        theme.fontFamily = ini.getString("ThemeFontFamily", null);
        return theme;
    }

    /** Text and background colours of the built-in themes. */
    private static int[] defaultColors(String fileName) {
        if (fileName == null) {
            return new int[]{0xFF222222, 0xFFFFFFFF};
        }
        if (fileName.startsWith("theme_bg_yejian")) {
            return new int[]{0xFF5A5A5A, 0xFF121212};
        }
        if (fileName.equals("theme_read_yellow")) {
            return new int[]{0xFF3E2F1E, 0xFFF6EBD0};
        }
        if (fileName.equals("theme_read_green") || fileName.equals("theme_bg_huyan")) {
            return new int[]{0xFF1F3A26, 0xFFCCE8CF};
        }
        return new int[]{0xFF222222, 0xFFFFFFFF};
    }
}
