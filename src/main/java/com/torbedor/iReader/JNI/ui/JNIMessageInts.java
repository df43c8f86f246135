package com.torbedor.iReader.JNI.ui;

/**
 * A point carried by an engine message (msg.obj), such as where a touched region was hit.
 */
public class JNIMessageInts {
    public int x;
    public int y;

    public JNIMessageInts(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
