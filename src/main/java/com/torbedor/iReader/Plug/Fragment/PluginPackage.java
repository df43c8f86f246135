/*
 * Pairs a plugin's package name with the platform interface the host hands it; both fields are
 * public and can be reassigned.
 */
package com.torbedor.iReader.Plug.Fragment;

import com.torbedor.iReader.Plug.IPlatform;

/**
 * 插件包的封装: 包名与宿主提供的平台接口
 */
public class PluginPackage {
    public String mPackageName;
    public IPlatform mPlatForm;

    public PluginPackage(String packageName, IPlatform platForm) {
        mPackageName = packageName;
        mPlatForm = platForm;
    }
}
