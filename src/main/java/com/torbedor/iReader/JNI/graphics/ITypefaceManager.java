package com.torbedor.iReader.JNI.graphics;

import android.graphics.Typeface;

/**
 * Gives the engine the typefaces of the installed fonts.
 */
public interface ITypefaceManager {
    Typeface getTypeFace(String fontName, int style);

    boolean isSystemFontSupport(String fontName);

    boolean isHyFontSupport(String font);

    String getHyFontPath(String font);
}
