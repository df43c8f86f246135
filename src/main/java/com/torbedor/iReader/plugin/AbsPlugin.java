package com.torbedor.iReader.plugin;

import com.torbedor.iReader.hotfix.Plug_Manifest;

/**
 * 插件基类: 由 PluginFactory 按插件 id 创建，每个 id 一个实例
 */
public abstract class AbsPlugin {

    protected String mPluginId;

    public AbsPlugin(String pluginId) {
        mPluginId = pluginId;
    }

    public String getPluginId() {
        return mPluginId;
    }

    /**
     * 安装已下载好的插件
     */
    public abstract boolean install();

    /**
     * @param newMaxVersion  要求的最低版本
     * @param onlyCheckExist 只检查文件是否存在
     */
    public abstract boolean isInstall(double newMaxVersion, boolean onlyCheckExist);

    public abstract double getCurrVersion();

    public abstract Plug_Manifest getPluginMeta();
}
