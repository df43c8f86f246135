package com.torbedor.iReader.ui.extension.view.listener;

/**
 * 阅读页菜单的排版样式设置回调
 */
public interface ProgressButtonListener extends ISettingStyle {
}
