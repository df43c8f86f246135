/*
 * Builds one page layout from a named preferences file. Each key is read with a fixed default, so
 * a missing file or key still gives a full layout. The mode only picks which set of keys is read.
 */
package com.torbedor.iReader.read.Config;

import android.content.SharedPreferences;

import com.torbedor.iReader.app.APP;

/**
 * Page layout: paddings, margins and information bar height, in inches, read from the layout's
 * preferences file. Layout mode 1 (landscape) keeps its values under keys ending in "_H".
 */
public class Config_Read_Layout {
    public float padding_Left;
    public float padding_Right;
    public float padding_Top;
    public float padding_Bottom;
    public float margin_Left;
    public float margin_Right;
    public float margin_Top;
    public float margin_Bottom;
    public float infobar_Height;
    public boolean enableRealBook;

    public static Config_Read_Layout load(String fileName, int layoutMode) {
        Config_Read_Layout layout = new Config_Read_Layout();
        SharedPreferences ini = APP.getAppContext().getSharedPreferences(fileName, APP.getPreferenceMode());
        // Only mode 1 adds the suffix; mode 0 or any other value reads the plain keys. For
        // example, mode 1 reads "PaddingLeft_H".
        String suffix = layoutMode == 1 ? "_H" : "";
        // Unset keys default to 0.14 side padding, 0.1 top and bottom padding, zero margins and a
        // 0.2 bar height.
        layout.padding_Left = ini.getFloat("PaddingLeft" + suffix, 0.14f);
        layout.padding_Right = ini.getFloat("PaddingRight" + suffix, 0.14f);
        layout.padding_Top = ini.getFloat("PaddingTop" + suffix, 0.1f);
        layout.padding_Bottom = ini.getFloat("PaddingBottom" + suffix, 0.1f);
        layout.margin_Left = ini.getFloat("MarginLeft" + suffix, 0f);
        layout.margin_Right = ini.getFloat("MarginRight" + suffix, 0f);
        layout.margin_Top = ini.getFloat("MarginTop" + suffix, 0f);
        layout.margin_Bottom = ini.getFloat("MarginBottom" + suffix, 0f);
        layout.infobar_Height = ini.getFloat("InfobarHeight" + suffix, 0.2f);
        // This key has no suffix, so both modes share one flag.
        layout.enableRealBook = ini.getBoolean("EnableRealBook", false);
        return layout;
    }
}
