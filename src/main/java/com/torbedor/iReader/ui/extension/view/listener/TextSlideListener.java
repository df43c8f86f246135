package com.torbedor.iReader.ui.extension.view.listener;

/**
 * 阅读页菜单的字号与字体设置回调
 */
public interface TextSlideListener extends ISettingFont {
}
