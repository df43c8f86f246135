package com.torbedor.iReader.theme;

import android.graphics.drawable.Drawable;

/**
 * 皮肤接口
 */
public interface ITheme {
    /** Skin of the application's own resources. */
    String DEFAULT_SKIN_NAME = "default";
    /** Built-in white skin, unpacked into the skin directory. */
    String WHITE_SKIN_NAME = "white";

    void initVersion(String skinName);

    int loadColor(int colorId);

    Drawable theme(int drawableId);
}
