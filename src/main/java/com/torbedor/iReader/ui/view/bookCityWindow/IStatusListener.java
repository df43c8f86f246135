package com.torbedor.iReader.ui.view.bookCityWindow;

/**
 * 窗口状态监听
 */
public interface IStatusListener {

    /**
     * Called when the window is shown; onDismiss is its counterpart.
     */
    public void onShow();

    public void onDismiss();
}
