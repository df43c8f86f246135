package com.torbedor.iReader.ui.view.bookCityWindow;

/**
 * Told when the book-city window asks to be closed.
 */
public interface CityWindowCloseCallback {

    void onClose();
}
