package com.torbedor.iReader.JNI.reflect;

import android.graphics.Typeface;

import java.io.File;

/**
 * A cached Typeface with the font file it was created from (TypefaceManager's cache).
 */
class TypefaceItem {
    File file;
    Typeface tf;
}
