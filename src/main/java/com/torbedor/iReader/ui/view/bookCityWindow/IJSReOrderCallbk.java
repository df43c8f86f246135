package com.torbedor.iReader.ui.view.bookCityWindow;

/**
 * Receives one string; WindowManage forwards only non-empty strings here.
 */
public interface IJSReOrderCallbk {

    public void onJSReOrderCallbk(String s);
}
