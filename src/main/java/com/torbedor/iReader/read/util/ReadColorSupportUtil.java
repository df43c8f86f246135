package com.torbedor.iReader.read.util;

import android.graphics.drawable.Drawable;

import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.Config.Config_Read;

import app.reader.helper.ThemeColors;

/**
 * Colours the reader's own controls (menu seek bars and the like) after the reading theme: on the
 * default white theme they keep their colours, on any other they take its text and page colours.
 */
public class ReadColorSupportUtil {

    public static Drawable setColorDrawable(Drawable drawable) {
        return ThemeColors.tintDrawable(drawable);
    }

    public static void setCurrentTheme() {
        Config_Read config = ConfigMgr.getInstance().getReadConfig();
        if (config.mRead_Theme == null || config.mUseTheme == null
                || config.mUseTheme.startsWith("theme_read_white")) {
            ThemeColors.resetThemeColors();
        } else {
            ThemeColors.themeTintColor = config.mRead_Theme.fontColor;
            ThemeColors.themeBackgroundColor = config.mRead_Theme.bgColor;
        }
    }
}
