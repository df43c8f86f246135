/*
 * Callback that reports a boolean state change to its listener.
 */
package com.torbedor.iReader.online.ui;

public interface OnStateChangedListener {
    void onStateChanged(boolean state);
}
