/*
 * Runs a one-time start-up pass over the installed plugins. Every one that PluginFactory builds as
 * a PluginWeb clears its old files. After that, a single query for the newest versions of all
 * plugins is handed to DyncPluginDownloader.
 */
package com.torbedor.iReader.plugin.dync;

import com.torbedor.iReader.plugin.AbsPlugin;
import com.torbedor.iReader.plugin.PluginFactory;
import com.torbedor.iReader.plugin.PluginManager;
import com.torbedor.iReader.plugin.PluginWeb;

/**
 * 进入书架后的动态插件检查: 清理已安装网页插件的旧版本文件，查询全部插件的最新版本并自动下载更新。每次运行只做一次。
 */
public class DyncManager {

    private static final DyncManager sInstance = new DyncManager();

    private boolean mStarted;

    private DyncManager() {
    }

    public static DyncManager getInstance() {
        return sInstance;
    }

    public synchronized void start() {
        if (mStarted) {
            return;
        }
        // Set under the method's lock before any work, so later or concurrent calls return at once
        // even if this pass throws.
        mStarted = true;
        for (String plugId : PluginManager.getInstalledPlugin().keySet()) {
            AbsPlugin plugin = PluginFactory.createPlugin(plugId);
            if (plugin instanceof PluginWeb) {
                ((PluginWeb) plugin).clearOldPlugin();
            }
        }
        DyncPluginDownloader.getInstance().downloadPluginInfo(null, DyncPluginDownloader.PLUGIN_VER_NEWEST, false);
    }
}
