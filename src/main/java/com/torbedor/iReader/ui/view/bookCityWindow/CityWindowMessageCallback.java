package com.torbedor.iReader.ui.view.bookCityWindow;

/**
 * Receives the page's window messages: type 1 asks for a window, type 2 closes it.
 */
public interface CityWindowMessageCallback {

    void onMessage(String json, int type);
}
