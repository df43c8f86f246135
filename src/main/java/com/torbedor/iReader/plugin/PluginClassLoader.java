/*
 * Dex class loader for one plugin apk. It also keeps the plugin name and a path string; toString
 * shows both, so loaders can be told apart in logs.
 */
package com.torbedor.iReader.plugin;

import dalvik.system.DexClassLoader;

/**
 * 一个插件 apk 的类加载器，优化后的 dex 放在 dexDir，so 从 libPath 中找
 */
public class PluginClassLoader extends DexClassLoader {

    private final String mPluginName;
    private final String mPathInfo;

    public PluginClassLoader(String pluginName, String apkPath, String dexDir, String libPath, String pathInfo, ClassLoader parent) {
        super(apkPath, dexDir, libPath, parent);
        mPluginName = pluginName;
        mPathInfo = pathInfo;
    }

    public String getPluginName() {
        return mPluginName;
    }

    public String getPathInfo() {
        return mPathInfo;
    }

    @Override
    public String toString() {
        return "PluginClassLoader[" + mPluginName + "/" + mPathInfo + "]";
    }
}
