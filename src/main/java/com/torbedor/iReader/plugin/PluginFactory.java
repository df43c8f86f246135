/*
 * Creates one plugin object per plugin id and opens the search plugin. createPlugin rejects empty
 * ids and ids that do not start with "plugin". It then picks a class from the id while holding the
 * lock on the shared cache, and stores the result so that later calls with the same id return the
 * same object. launchSearchPlugin first asks PluginManager.loadDiffPlugin to merge the search
 * plugin into the host class loader. It then starts the class named in the installed manifest, or
 * LoadPluginFragment with the plugin URL when no usable manifest exists.
 */
package com.torbedor.iReader.plugin;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.hotfix.Plug_Manifest;
import com.torbedor.iReader.plugin.dync.DyncEnterManager;
import com.torbedor.iReader.plugin.dync.DyncPluginDownloader;
import com.torbedor.iReader.plugin.dync.Enter;
import com.torbedor.iReader.ui.fragment.LoadPluginFragment;

import java.util.HashMap;

/**
 * 按插件 id 创建插件对象，每个 id 只有一个实例:
 * plugin_dict2 为词典插件，pluginweb_pub_config 为路由配置插件，pluginweb 开头的为网页插件，其他 plugin 开头的为 apk 插件。
 */
public class PluginFactory {

    public static final String PLUGIN_DICT = "plugin_dict2";
    public static final String PLUGIN_SEARCH = "pluginweb_search";
    /**
     * 页面路由配置插件，安装后即并入宿主类加载器
     */
    public static final String PLUGIN_CONFIG = "pluginweb_pub_config";

    /**
     * Cache from plugin id to its single instance, guarded by synchronizing on the map itself;
     * entries are only ever added here.
     */
    private static final HashMap<String, AbsPlugin> sPlugins = new HashMap<>();

    /**
     * 不是插件 id 时返回 null
     */
    public static AbsPlugin createPlugin(String plugId) {
        // Example: "pluginweb_search" passes this check, while "dict" or null returns null without
        // touching the cache.
        if (TextUtils.isEmpty(plugId) || !plugId.startsWith("plugin")) {
            return null;
        }
        // The lookup and the put happen under one lock, so two threads asking for a new id cannot
        // create two different instances.
        synchronized (sPlugins) {
            AbsPlugin plugin = sPlugins.get(plugId);
            if (plugin == null) {
                if (PLUGIN_DICT.equals(plugId)) {
                    plugin = new DictPlugin(plugId);
                } else if (PLUGIN_CONFIG.equals(plugId)) {
                    plugin = new PluginCommon(plugId);
                } else if (PluginUtil.isWebPlugin(plugId)) {
                    plugin = new PluginWeb(plugId);
                } else {
                    plugin = new PluginTTS(plugId);
                }
                sPlugins.put(plugId, plugin);
            }
            return plugin;
        }
    }

    /**
     * 打开搜索插件的主页面，参数中加上来源 from。插件未安装时打开插件下载页。
     */
    public static boolean launchSearchPlugin(Activity activity, Bundle bundle, int from) {
        if (activity == null) {
            return false;
        }
        if (bundle == null) {
            bundle = new Bundle();
        }
        // Written into the caller's bundle when one is given, so the caller's object also gains
        // "from".
        bundle.putInt("from", from);
        Enter enter = new Enter();
        enter.mPluginId = PLUGIN_SEARCH;
        enter.mBundle = bundle;
        Plug_Manifest meta = null;
        // The installed manifest is read only after the plugin has been merged into the host class
        // loader, because the class load below goes through that loader.
        if (PluginManager.loadDiffPlugin(PLUGIN_SEARCH)) {
            meta = ((PluginTTS) createPlugin(PLUGIN_SEARCH)).getInstalledMeta();
        }
        // No manifest or an empty main class sends the user to the loading page, which gets the
        // plugin URL, the id and the newest-version marker.
        if (meta == null || TextUtils.isEmpty(meta.mainClass)) {
            enter.mEnterClass = LoadPluginFragment.class;
            enter.mEnterType = Enter.TYPE_FRAGMENT;
            bundle.putString("url", DyncEnterManager.makePluginUrl(PLUGIN_SEARCH));
            bundle.putString("pluginId", PLUGIN_SEARCH);
            bundle.putDouble("pluginVersion", DyncPluginDownloader.PLUGIN_VER_NEWEST);
        } else {
            try {
                enter.mEnterClass = IreaderApplication.getInstance().getClassLoader().loadClass(meta.mainClass);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
                return false;
            }
            // A Fragment subclass is opened as a fragment, and any other class as an activity.
            enter.mEnterType = Fragment.class.isAssignableFrom(enter.mEnterClass) ? Enter.TYPE_FRAGMENT : Enter.TYPE_ACTIVITY;
        }
        return enter.startActivityOrFragmentForResoult(true, activity, -1);
    }
}
