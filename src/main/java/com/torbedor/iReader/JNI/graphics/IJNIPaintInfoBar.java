package com.torbedor.iReader.JNI.graphics;

import android.graphics.Canvas;

import com.torbedor.iReader.JNI.ui.JNIInformation;
import com.torbedor.iReader.JNI.ui.JNIInformationbarArea;

/**
 * Paints the reading page's top and bottom information bars for the engine.
 */
public interface IJNIPaintInfoBar {
    void drawToCanvas(JNIInformation information, Canvas canvas, JNIInformationbarArea area, boolean bBarClear);

    void setPaintParam(int color, float textSize);
}
