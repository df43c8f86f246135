/*
 * Keeps two lazily loaded registries. The first holds installed plugins, read from the meta file
 * in each directory under the inside plugin path. The second holds built-in plugins, found as .apk
 * files in the assets root with the version read from the embedded assets/plugin.meta. init loads
 * both once, and the getters call ensureInit so that first use loads them if init was never
 * called. loadDiffPlugin wraps an installed plugin's apk in a PluginClassLoader, stores it as the
 * application's mClassLoader and records it per id so each plugin is merged once;
 * unInstalledPlugin drops that record. installInitPlugins and preLoadDexFile are startup work:
 * they install pending packages and newer built-ins, and build dex caches ahead of time.
 */
package com.torbedor.iReader.plugin;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.hotfix.Plug_Manifest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 插件登记表: 已安装的插件(读自各插件目录下的 plugin.meta)和 assets 中内置的插件(<id>.apk 及其版本)。
 */
public class PluginManager {

    /**
     * 书城插件
     */
    public static final String PLUGIN_BOOKSTORE = "pluginweb_pub_bookstore";

    /**
     * Keyed by the plugin directory name. It is a concurrent map because it is read from several
     * threads and modified by add and uninstall calls.
     */
    private static final ConcurrentHashMap<String, Plug_Manifest> sInstalledPlugins = new ConcurrentHashMap<>();

    /**
     * Maps a built-in plugin id to its version. It is guarded by synchronizing on the map itself,
     * which loadDiffPlugin and installInitPlugins also do before reading it.
     */
    private static final HashMap<String, Double> sDefaultPlugins = new HashMap<>();

    /**
     * 已并入宿主类加载器的插件
     */
    private static final HashMap<String, PluginClassLoader> sDiffLoaded = new HashMap<>();

    /**
     * Read and written only inside static synchronized methods, so the class lock guards it.
     */
    private static boolean sInited;

    /**
     * 读已安装插件的配置和内置插件的版本
     */
    public static synchronized void init(Context context) {
        if (sInited) {
            return;
        }
        // Set before loading, so a load that fails partway leaves partial registries and is not
        // retried.
        sInited = true;
        loadInstalledPlugins();
        loadDefaultPlugins(context);
    }

    private static void loadInstalledPlugins() {
        // Cleared first so the map reflects only what is on disk now.
        sInstalledPlugins.clear();
        // listFiles returns null when the directory is missing or unreadable, which leaves the
        // registry empty.
        File[] dirs = new File(PATH.getInsidePluginPath()).listFiles();
        if (dirs == null) {
            return;
        }
        for (File dir : dirs) {
            if (!dir.isDirectory()) {
                continue;
            }
            // The directory name serves as the plugin id.
            String plugId = dir.getName();
            String meta = PluginUtil.readFile(PluginUtil.getPlugDir(plugId) + PluginUtil.META_FILE_NAME);
            // 配置和 apk 都在才算安装好
            if (TextUtils.isEmpty(meta) || TextUtils.isEmpty(PluginUtil.getPathInfo(plugId))
                    || !new File(PluginUtil.getAPKPath(plugId)).exists()) {
                continue;
            }
            Plug_Manifest manifest = new Plug_Manifest(meta);
            // A meta file that parses without a name is ignored, so the plugin does not count as
            // installed.
            if (!TextUtils.isEmpty(manifest.name)) {
                sInstalledPlugins.put(plugId, manifest);
            }
        }
    }

    /**
     * assets 下的 <id>.apk 是内置插件，版本取自其中的 assets/plugin.meta
     */
    private static void loadDefaultPlugins(Context context) {
        synchronized (sDefaultPlugins) {
            sDefaultPlugins.clear();
            AssetManager am = context.getAssets();
            String[] names;
            try {
                // Lists only the top level of assets. A failure leaves the already cleared map
                // empty.
                names = am.list("");
            } catch (IOException e) {
                return;
            }
            if (names == null) {
                return;
            }
            for (String name : names) {
                if (!name.endsWith(".apk")) {
                    continue;
                }
                String meta = readAssetApkMeta(am, name);
                if (!TextUtils.isEmpty(meta)) {
                    // Drops the four characters of ".apk": "pluginweb_pub_bookstore.apk" becomes
                    // the id "pluginweb_pub_bookstore".
                    sDefaultPlugins.put(name.substring(0, name.length() - 4), new Plug_Manifest(meta).getVersion());
                }
            }
        }
    }

    private static String readAssetApkMeta(AssetManager am, String name) {
        ZipInputStream zin = null;
        try {
            // The apk is read as a zip stream, entry by entry, until assets/plugin.meta is found.
            zin = new ZipInputStream(am.open(name));
            ZipEntry entry;
            while ((entry = zin.getNextEntry()) != null) {
                if ("assets/plugin.meta".equals(entry.getName())) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buf = new byte[4096];
                    int n;
                    // read returns -1 at the end of the entry, which ends the loop; with a
                    // non-empty buffer it otherwise returns at least one byte.
                    while ((n = zin.read(buf)) > 0) {
                        out.write(buf, 0, n);
                    }
                    return out.toString("UTF-8");
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (zin != null) {
                try {
                    zin.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }
        // Reached when the apk has no such entry or reading failed. The caller then skips that
        // apk.
        return null;
    }

    /**
     * 还没读过登记表时(init 未被调用)在第一次使用时读
     */
    private static synchronized void ensureInit() {
        // Before the application object exists this does nothing, so the getters return empty maps
        // and the next call tries again.
        if (!sInited && IreaderApplication.getInstance() != null) {
            init(IreaderApplication.getInstance());
        }
    }

    public static ConcurrentHashMap<String, Plug_Manifest> getInstalledPlugin() {
        ensureInit();
        return sInstalledPlugins;
    }

    public static HashMap<String, Double> getDefaultPlugin() {
        ensureInit();
        return sDefaultPlugins;
    }

    /**
     * 登记为已安装，并把配置写入插件目录
     */
    public static void addInstalledPlugin(String plugId, Plug_Manifest meta) {
        if (TextUtils.isEmpty(plugId) || meta == null) {
            return;
        }
        // The meta file is written before the plugin is registered, so the next startup scan finds
        // the same manifest on disk.
        PluginUtil.writeFile(PluginUtil.getPlugDir(plugId) + PluginUtil.META_FILE_NAME, meta.toString());
        sInstalledPlugins.put(plugId, meta);
        PluginUtil.clearPluginResource(plugId);
    }

    public static void unInstalledPlugin(String plugId) {
        sInstalledPlugins.remove(plugId);
        // Only the meta file is deleted. Without it, loadInstalledPlugins skips the directory at
        // the next start even though the apk may remain.
        new File(PluginUtil.getPlugDir(plugId) + PluginUtil.META_FILE_NAME).delete();
        PluginUtil.clearPluginResource(plugId);
        synchronized (sDiffLoaded) {
            // Forgetting the loader means the next loadDiffPlugin for this id builds a new one.
            sDiffLoaded.remove(plugId);
        }
    }

    public static boolean isInstall(String plugId) {
        if (TextUtils.isEmpty(plugId) || !getInstalledPlugin().containsKey(plugId)) {
            return false;
        }
        AbsPlugin plugin = PluginFactory.createPlugin(plugId);
        // An id counts as installed only if it is both registered and its plugin object agrees.
        return plugin != null && plugin.isInstall(0, false);
    }

    /**
     * 已安装的版本，未安装为 0
     */
    public static double getPluginVersion(String plugId) {
        Plug_Manifest meta = getInstalledPlugin().get(plugId);
        // 0 stands for "not installed", so any real version must be above 0 for callers to tell
        // the difference.
        return meta == null ? 0 : meta.getVersion();
    }

    /**
     * 书城插件的版本: 已安装的，否则内置的，都没有时为 0
     */
    public static double getBookStoreVersion() {
        // Example: installed 3.2 gives 3.2; not installed with built-in 2.0 gives 2.0; neither
        // gives 0.
        double version = getPluginVersion(PLUGIN_BOOKSTORE);
        if (version > 0) {
            return version;
        }
        Double def = getDefaultPlugin().get(PLUGIN_BOOKSTORE);
        return def == null ? 0 : def;
    }

    /**
     * 把已安装插件的类并入宿主的类加载器(IreaderApplication.mClassLoader)，之后宿主可按类名加载插件的类。
     * 未安装时先安装 assets 中内置的版本。插件不在或不支持本平台时返回 false。
     */
    public static boolean loadDiffPlugin(String plugId) {
        // The whole method holds this lock, so two threads merging the same id cannot build two
        // loaders.
        synchronized (sDiffLoaded) {
            if (sDiffLoaded.containsKey(plugId)) {
                return true;
            }
            AbsPlugin plugin = PluginFactory.createPlugin(plugId);
            if (!isInstall(plugId)) {
                // 未安装时改用 assets 中内置的版本
                HashMap<String, Double> defaults = getDefaultPlugin();
                boolean hasDefault;
                // Locked because loadDefaultPlugins modifies this map under the same monitor.
                synchronized (defaults) {
                    hasDefault = defaults.containsKey(plugId);
                }
                // The fallback applies only to built-in ids whose plugin is a PluginWeb, and only
                // when installing from assets succeeds.
                if (!hasDefault || !(plugin instanceof PluginWeb) || !((PluginWeb) plugin).installAssetPlugin()) {
                    return false;
                }
                // Checked again after the asset install; if the id is now recorded, that loader is
                // reused instead of creating a second one.
                if (sDiffLoaded.containsKey(plugId)) {
                    return true;
                }
            }
            if (plugin instanceof PluginTTS && !((PluginTTS) plugin).isSupportPlugin()) {
                return false;
            }
            try {
                IreaderApplication app = IreaderApplication.getInstance();
                String pathInfo = PluginUtil.getPathInfo(plugId);
                // The dex cache directory must exist before the loader is constructed, because the
                // loader is given it as its cache path.
                PluginUtil.createDir(PluginUtil.getDexCacheParentDirectPath(plugId));
                // The parent is whatever the application's class loader is at this moment, so the
                // new loader is built on top of it.
                PluginClassLoader loader = new PluginClassLoader(plugId, PluginUtil.getAPKPath(plugId),
                        PluginUtil.getDexCacheParentDirectPath(plugId), PluginUtil.getLibFileInside(plugId), pathInfo,
                        app.getClassLoader());
                // Assigned only after construction succeeds, so a failure in the constructor
                // leaves both mClassLoader and the map unchanged.
                app.mClassLoader = loader;
                sDiffLoaded.put(plugId, loader);
                return true;
            } catch (Throwable e) {
                e.printStackTrace();
                return false;
            }
        }
    }

    /**
     * 预先为已安装插件生成优化后的 dex，之后加载插件不必等待
     */
    public static void preLoadDexFile() {
        // Iterates the live concurrent map, which tolerates plugins being added or removed during
        // the loop.
        for (String plugId : getInstalledPlugin().keySet()) {
            String pathInfo = PluginUtil.getPathInfo(plugId);
            // Plugins whose dex cache file already exists are skipped.
            if (new File(PluginUtil.getDexCacheFilePath(plugId, pathInfo)).exists()) {
                continue;
            }
            try {
                PluginUtil.createDir(PluginUtil.getDexCacheParentDirectPath(plugId));
                // This loader is built only for the cache it creates. It uses this class's own
                // loader as parent and is never stored.
                new PluginClassLoader(plugId, PluginUtil.getAPKPath(plugId), PluginUtil.getDexCacheParentDirectPath(plugId),
                        PluginUtil.getLibFileInside(plugId), pathInfo, PluginManager.class.getClassLoader());
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 启动时安装: 已下载完的插件包，以及比已安装版本新的内置插件
     */
    public static void installInitPlugins() {
        File[] dirs = new File(PATH.getInsidePluginPath()).listFiles();
        if (dirs != null) {
            for (File dir : dirs) {
                String plugId = dir.getName();
                // Any plugin directory that still holds a downloaded zip is installed right here
                // on the calling thread, not through PluginInstaller.
                if (dir.isDirectory() && new File(PluginUtil.getZipPath(plugId)).exists()) {
                    AbsPlugin plugin = PluginFactory.createPlugin(plugId);
                    if (plugin != null) {
                        plugin.install();
                    }
                }
            }
        }
        HashMap<String, Double> all = getDefaultPlugin();
        HashMap<String, Double> defaults;
        synchronized (all) {
            // Copied under the lock, so the loop below does not hold the lock during installs and
            // does not race with a reload.
            defaults = new HashMap<>(all);
        }
        for (String plugId : defaults.keySet()) {
            AbsPlugin plugin = PluginFactory.createPlugin(plugId);
            // Example: a built-in at version 2.0 is installed from assets when isInstall(2.0,
            // false) returns false; built-ins that are not PluginWeb are left alone.
            if (plugin instanceof PluginWeb && !plugin.isInstall(defaults.get(plugId), false)) {
                ((PluginWeb) plugin).installAssetPlugin();
            }
        }
    }
}
