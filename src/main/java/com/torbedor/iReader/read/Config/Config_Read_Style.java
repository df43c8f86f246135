package com.torbedor.iReader.read.Config;

import android.content.SharedPreferences;

import com.torbedor.iReader.app.APP;

/**
 * Spacing of the text: line space and paragraph space (parts of the font size) and the indent of
 * a paragraph (in characters), read from the style's preferences file.
 */
public class Config_Read_Style {
    public float mLineSpace;
    public float mSectSpace;
    public float mIndentChar;

    public static Config_Read_Style load(String fileName) {
        Config_Read_Style style = new Config_Read_Style();
        SharedPreferences ini = APP.getAppContext().getSharedPreferences(fileName, APP.getPreferenceMode());
        style.mLineSpace = ini.getFloat("LineSpace", 0.3f);
        style.mSectSpace = ini.getFloat("SectSpace", 0.5f);
        style.mIndentChar = ini.getFloat("IndentChar", 2f);
        return style;
    }
}
