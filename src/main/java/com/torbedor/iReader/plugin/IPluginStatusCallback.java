/*
 * Callback that a plugin loader reports its load states to; on success it receives the loaded
 * class.
 */
package com.torbedor.iReader.plugin;

/**
 * 插件加载状态回调
 */
public interface IPluginStatusCallback {
    void onPluginIsLoading();

    void onPluginLoadFinish();

    void onPlugingNotInstalled();

    void onPluginNotSupport();

    void onPluginFailed();

    void onSuccess(Class<?> clazz);
}
