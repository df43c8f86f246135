package com.torbedor.iReader.ui.view.bookCityWindow;

/**
 * Callback with one method, onRecyle, that takes no arguments.
 */
public interface IRecyleBkWDCListener {
    void onRecyle();
}
