package com.torbedor.iReader.module;

import android.text.TextUtils;

import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.hotfix.Plug_Manifest;
import com.torbedor.iReader.module.idriver.IModule;
import com.torbedor.iReader.plugin.PluginManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 插件模块管理: 主类实现了 IModule 的已安装插件即为模块。
 * 模块的类经 PluginManager.loadDiffPlugin 载入宿主的类加载器后才能被找到。
 */
public class ModuleManager {

    private static final ModuleManager sInstance = new ModuleManager();

    private final ConcurrentHashMap<String, IModule> mModules = new ConcurrentHashMap<>();

    private ModuleManager() {
    }

    public static ModuleManager instance() {
        return sInstance;
    }

    public boolean isModule(String pluginId) {
        if (mModules.containsKey(pluginId)) {
            return true;
        }
        Class<?> clazz = loadMainClass(pluginId);
        return clazz != null && IModule.class.isAssignableFrom(clazz);
    }

    /**
     * 返回插件的模块实例，首次调用时创建；插件不是模块或创建失败时返回 null
     */
    public IModule getModule(String pluginId) {
        IModule module = mModules.get(pluginId);
        if (module != null) {
            return module;
        }
        Class<?> clazz = loadMainClass(pluginId);
        if (clazz == null || !IModule.class.isAssignableFrom(clazz)) {
            return null;
        }
        try {
            module = (IModule) clazz.newInstance();
            IModule old = mModules.putIfAbsent(pluginId, module);
            return old != null ? old : module;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 已创建的模块
     */
    public List<IModule> getLoadedModules() {
        return new ArrayList<>(mModules.values());
    }

    public void removeModule(String pluginId) {
        mModules.remove(pluginId);
    }

    private Class<?> loadMainClass(String pluginId) {
        Plug_Manifest meta = PluginManager.getInstalledPlugin().get(pluginId);
        if (meta == null || TextUtils.isEmpty(meta.mainClass)) {
            return null;
        }
        try {
            return IreaderApplication.getInstance().getClassLoader().loadClass(meta.mainClass);
        } catch (Throwable e) {
            return null;
        }
    }
}
