/*
 * Skin that adds nothing to AbsTheme's resource lookup.
 */
package com.torbedor.iReader.theme;

import android.content.Context;

/**
 * 默认皮肤
 */
public class DefaultTheme extends AbsTheme {

    public DefaultTheme(String skinName, Context context) {
        super(skinName, context);
    }
}
