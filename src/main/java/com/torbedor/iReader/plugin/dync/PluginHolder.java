/*
 * Plain data holder with public fields and no logic; whoever fills it sets each field directly.
 */
package com.torbedor.iReader.plugin.dync;

import android.os.Bundle;

/**
 * plugin:// url 解析的结果: 插件 id、页面名、参数与要求的版本
 */
public class PluginHolder {
    public String mPluginId;
    public String mPageName;
    public Bundle bundle;
    public String mExtra;
    public double mPluginVersion;
    public boolean mIsInstalled;
}
