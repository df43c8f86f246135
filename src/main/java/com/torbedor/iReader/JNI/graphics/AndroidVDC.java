package com.torbedor.iReader.JNI.graphics;

import android.graphics.Canvas;

/**
 * Drawing context handed to the engine's drawPage: it carries the Canvas the page is drawn on.
 */
public class AndroidVDC {
    private Canvas mCanvas;

    public void setCanvas(Canvas canvas) {
        mCanvas = canvas;
    }

    public Canvas getCanvas() {
        return mCanvas;
    }
}
