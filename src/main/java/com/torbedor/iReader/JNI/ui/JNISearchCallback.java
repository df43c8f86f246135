package com.torbedor.iReader.JNI.ui;

/**
 * Receives the engine's text search: its start, each hit (start and end position and the text
 * around it) and its end, cancelled or not, with the number of hits.
 */
public interface JNISearchCallback {
    void onSearchStart();

    void onSearchEnd(boolean isCancel, int count);

    void onFind(String startPoint, String endPoint, String showText);
}
