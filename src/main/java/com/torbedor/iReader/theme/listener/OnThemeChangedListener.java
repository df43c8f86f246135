/*
 * Callback told whether night mode is on after a theme or skin change.
 */
package com.torbedor.iReader.theme.listener;

/**
 * 日夜间或皮肤切换回调
 */
public interface OnThemeChangedListener {
    void onThemeChanged(boolean isNight);
}
