/*
 * Implemented by a screen that owns a toolbar and handles its clicks.
 */
package com.torbedor.iReader.toolbar;

import android.view.MenuItem;
import android.view.View;

/**
 * 使用标题栏的页面
 */
public interface IToolbar {
    /** 标题栏创建后由页面补充菜单和自定义View */
    void assembleToolbar();

    boolean onToolMenuItemClick(MenuItem item);

    void onNavigationClick(View view);
}
