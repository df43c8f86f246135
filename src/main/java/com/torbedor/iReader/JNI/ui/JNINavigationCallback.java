package com.torbedor.iReader.JNI.ui;

/**
 * Told when a jump the reader asked for (chapter, position, progress) has been made.
 */
public interface JNINavigationCallback {
    void onNavigationSuccess();
}
