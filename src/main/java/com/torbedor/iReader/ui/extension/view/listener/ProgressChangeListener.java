package com.torbedor.iReader.ui.extension.view.listener;

/**
 * 阅读页菜单的亮度与主题设置回调
 */
public interface ProgressChangeListener extends ISettingBright {
}
