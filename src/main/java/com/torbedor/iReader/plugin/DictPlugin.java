/*
 * Keeps one loaded dictionary object for the plugin. init or the first getDictData loads it;
 * install and release drop it, so the next getDictData loads it again from the installed apk.
 * Loading reads the main class from the installed manifest, loads it with the plugin's class
 * loader, and keeps the object only if it implements the dictionary interface. Methods that touch
 * the cached object are synchronized on the plugin.
 */
package com.torbedor.iReader.plugin;

import android.text.TextUtils;

import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.hotfix.Plug_Manifest;

/**
 * 词典插件 plugin_dict2: apk 的主类实现 PluginRely.IDict，安装后载入
 */
public class DictPlugin extends PluginTTS {

    private PluginRely.IDict mDict;

    public DictPlugin(String plugId) {
        super(plugId);
    }

    /**
     * 启动时调用: 已安装就载入词典
     */
    public void init() {
        if (isInstall(0, false)) {
            loadDict();
        }
    }

    /**
     * 用插件的类加载器创建主类的实例
     */
    public synchronized void loadDict() {
        // Already loaded, so a second call does not create another instance.
        if (mDict != null) {
            return;
        }
        Plug_Manifest meta = getInstalledMeta();
        if (meta == null || TextUtils.isEmpty(meta.mainClass)) {
            return;
        }
        try {
            PluginContext context = new PluginContext(IreaderApplication.getInstance());
            context.setmPluginName(mPluginId);
            ClassLoader loader = context.getClassLoader();
            if (loader == null) {
                return;
            }
            // Any failure here, errors included and not just exceptions, is printed and leaves
            // mDict null.
            Object dict = loader.loadClass(meta.mainClass).newInstance();
            // An object of any other type is dropped, so getDictData then returns null.
            if (dict instanceof PluginRely.IDict) {
                mDict = (PluginRely.IDict) dict;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public synchronized void release() {
        mDict = null;
    }

    /**
     * 词典服务，未载入(如刚安装好)时先载入
     */
    public synchronized PluginRely.IDict getDictData() {
        if (mDict == null) {
            loadDict();
        }
        // Still null when the plugin has no installed manifest or loading fails.
        return mDict;
    }

    @Override
    public synchronized boolean install() {
        // 重新安装后下次使用时按新的 apk 载入
        mDict = null;
        return super.install();
    }
}
