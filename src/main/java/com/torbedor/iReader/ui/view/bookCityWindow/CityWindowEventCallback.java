package com.torbedor.iReader.ui.view.bookCityWindow;

/**
 * Receives the page's reorder event (a JSON string carrying a "url").
 */
public interface CityWindowEventCallback {

    void onEvent(String json);
}
