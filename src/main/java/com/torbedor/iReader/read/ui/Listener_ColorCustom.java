/*
 * Callback reporting a chosen color together with an integer type.
 */
package com.torbedor.iReader.read.ui;

public interface Listener_ColorCustom {
    public void onColorCustom(int type, int color);
}
