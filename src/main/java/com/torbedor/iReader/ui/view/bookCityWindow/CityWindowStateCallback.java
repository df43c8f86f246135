package com.torbedor.iReader.ui.view.bookCityWindow;

/**
 * Told the book-city window's state: 1 show start, 2 show end, 3 dismiss start, 4 dismiss end
 * (the codes of IAnimationListener).
 */
public interface CityWindowStateCallback {

    void onStateChange(int state);
}
