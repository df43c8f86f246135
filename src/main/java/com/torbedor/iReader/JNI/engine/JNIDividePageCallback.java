package com.torbedor.iReader.JNI.engine;

/**
 * Told by the reader when the engine starts dividing the book into pages, as the divided part
 * grows, and when the division is done.
 */
public interface JNIDividePageCallback {
    void onStart();

    void onChange(int progress);

    void onEnd();
}
