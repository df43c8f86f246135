/*
 * Plugin page contract: the proxy Activity attaches it with its package, then forwards key and
 * back presses to it.
 */
package com.torbedor.iReader.Plug.Fragment;

import android.app.Activity;
import android.view.KeyEvent;

/**
 * 插件页面，由代理 Activity 承载
 */
public interface FragmentPlugin {
    void attach(Activity proxyActivity, PluginPackage pluginPackage);

    boolean onKeyDown(int keyCode, KeyEvent event);

    boolean onBackPressed();
}
