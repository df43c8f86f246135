package com.torbedor.iReader.ui.view.bookCityWindow;

/**
 * Told when the book-city window is to be shown and when it is to be taken off its screen.
 */
public interface CityWindowVisibilityCallback {

    void onShow();

    void onRemove();
}
