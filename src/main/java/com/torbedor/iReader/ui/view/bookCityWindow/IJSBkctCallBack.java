package com.torbedor.iReader.ui.view.bookCityWindow;

/**
 * Receives a data string with an event code: 1 means show, 2 means dismiss.
 */
public interface IJSBkctCallBack {
    final int SHOW_CITY_WIDOW = 1;//显示书城弹窗
    final int DISMISS_CITY_WIDOW = 2;//关闭自己
 
    public void onJSBkctCallBack(String data, int event);
}
