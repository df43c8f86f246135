package com.torbedor.iReader.JNI.ui;

/**
 * Which information bars a page shows (bit 0 the top bar, bit 1 the bottom bar) and the height of
 * the bottom bar.
 */
public class JNIInformationbarArea {
    public int mShowBarFlag;
    public int mBarHeightB;
}
