package com.torbedor.iReader.ui.view.bookCityWindow;

/**
 * Receives one data string; WindowManage forwards only non-empty strings here.
 */
public interface IJSBksfCallBack {

    public void onIJSBksfCallBack(String data);
}
