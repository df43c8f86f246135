package com.torbedor.iReader.JNI.ui;

/**
 * Gives the engine the DRM token of a chapter when it opens a protected book.
 */
public interface JNITokenLoader {
    byte[] loadToken(int chapIndex, int tokenType);
}
