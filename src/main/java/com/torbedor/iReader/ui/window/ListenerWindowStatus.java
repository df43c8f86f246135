package com.torbedor.iReader.ui.window;

/**
 * Told when a pop-up window of the given id opens and when it closes.
 */
public interface ListenerWindowStatus {
    void onOpened(int id);

    void onClosed(int id);
}
