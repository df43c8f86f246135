/*
 * Lets a caller register a View that is refreshed along with the theme.
 */
package com.torbedor.iReader.theme.listener;

import android.view.View;

/**
 * 注册需要随主题刷新的View
 */
public interface IAddThemeView {
    void addThemeView(View view);
}
