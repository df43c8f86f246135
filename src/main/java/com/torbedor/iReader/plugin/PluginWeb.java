/*
 * Installs, loads, cleans up and uninstalls one plugin package, identified by mPluginId, on top of
 * the parent plugin class. install() moves a downloaded zip into place as the APK, or falls back
 * to installAssetPlugin() to extract a bundled APK from the app assets. Either path reads the
 * manifest, copies native libraries, persists a new path info and registers the plugin with
 * PluginManager. The isInstalling and isAssetInstalling flags, set under this object's monitor,
 * stop clearOldPlugin() from deleting files mid-install. loadMainClass() and loadPlugin() run on
 * background threads and install from assets first when needed before reporting through the
 * callback.
 */
package com.torbedor.iReader.plugin;

import android.content.res.AssetManager;
import android.text.TextUtils;

import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.crashcollect.CrashHandler;
import com.torbedor.iReader.fileDownload.FileDownloadManager;
import com.torbedor.iReader.hotfix.Plug_Manifest;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.STR;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.tools.Zip;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class PluginWeb extends PluginTTS {

    /**
     * Cached manifest of the installed plugin; null until an install succeeds or after uninstall.
     * It is volatile so getMeta() can read it without taking the lock.
     */
    protected volatile Plug_Manifest mMeta;

    /**
     * While either install flag is true, clearOldPlugin() returns without deleting anything.
     */
    private boolean isInstalling = false;
    private boolean isAssetInstalling = false;
    /**
     * Set while a loadPlugin() thread runs, so a second call in that time returns at once and gets
     * no callback.
     */
    private boolean isLoading = false;


    public PluginWeb(String plugId) {
        super(plugId);
    }


    /**
     * 安装下载好的插件,下载文件不存在时改用assets中的插件
     */
    public synchronized boolean install() {
        isInstalling = true;

        boolean isInstalled = false;
        PluginUtil.createDir(PluginUtil.getPlugDir(mPluginId));
        // The current time in milliseconds names this install attempt. Each failure branch below
        // restores the persisted value through getPathInfoNoCache(), so a failed install leaves
        // the previous path info in effect.
        mPathInfo = String.valueOf(System.currentTimeMillis());

        String path = PluginUtil.getZipPath(mPluginId);
        // No downloaded zip: both the full and the diff downloads are cancelled. Web plugins then
        // return false, and other plugins fall back to the bundled asset.
        if (!FILE.isExist(path)) {// 如果下载文件不存在,取消下载
            FileDownloadManager.getInstance().cancel(PluginUtil.getZipPath(mPluginId), true);
            FileDownloadManager.getInstance().cancel(PluginUtil.getDiffZipPath(mPluginId), true);
            if (PluginUtil.isWebPlugin(mPluginId)) {
                isInstalling = false;
                mPathInfo = getPathInfoNoCache();
            } else {
                //升级中文件不存在,用assets处理
                isInstalled = installAssetPlugin();
                isInstalling = false;
                mPathInfo = getPathInfoNoCache();
            }
        } else {// 如果下载文件存在
            // The rename turns the zip into the APK. The pending download tasks are cancelled only
            // after that.
            boolean bCopySuccess = CopyToApkPath();

            FileDownloadManager.getInstance().cancel(PluginUtil.getZipPath(mPluginId), true, false);
            FileDownloadManager.getInstance().cancel(PluginUtil.getDiffZipPath(mPluginId), true, false);

            if (!bCopySuccess) {
                // 拷贝apk失败
                isInstalling = false;
                mPathInfo = getPathInfoNoCache();
            } else {
                // Calls the parent directly, so the manifest is read from the newly placed APK
                // instead of the mMeta cached from the previous install.
                Plug_Manifest meta = super.getPluginMeta();
                if (meta == null) {
                    FILE.deleteFileSafe(new File(getAPKPath(mPluginId)));//删除apk
                    mPathInfo = getPathInfoNoCache();
                    isInstalling = false;
                } else {
                    //对代码进行安全检测
                    if (meta.name.startsWith("pluginweb_pub_")) {
                        boolean isEmptyPlugin = meta.getPackageNames().isEmpty();
                        String packName = "com.torbedor.read.iReader.plugin";
                        String[] sImageParams = new String[]{"com.oppo.reader", "com.huawei.hwireader"};
                        boolean isErrorEm = false;
                        for (String value : sImageParams) {
                            if (value.contains(packName)) {
                                isErrorEm = true;
                                break;
                            }
                        }
                        // && binds tighter than ||. For example, a non-empty package list such as
                        // ["a.b"] without packName deletes the APK and reports a custom crash,
                        // while an empty list passes unless isErrorEm is set.
                        if (isErrorEm && !meta.getPackageNames().contains(packName) || !isEmptyPlugin && !meta.getPackageNames().contains(packName)) {
                            isInstalling = false;
                            FILE.deleteFileSafe(new File(getAPKPath(mPluginId)));//删除apk
                            CrashHandler.getInstance().throwCustomCrash(new Throwable("Plugin configuration error, the plugin does not belong to this project!!!"));
                        }
                    }


                    // 复制so文件
                    if (!copySoFile(mPathInfo, PluginUtil.getCpuArchitecture())) {
                        isInstalling = false;
                        mPathInfo = getPathInfoNoCache();
                    }
                    // 写入mPathInfo
                    else if (!writePathInfo(mPathInfo)) {
                        isInstalling = false;
                        mPathInfo = getPathInfoNoCache();
                    } else {
                        // The installed record is registered before setMeta, which makes the new
                        // manifest the cached one for getPluginMeta().
                        PluginManager.addInstalledPlugin(mPluginId, meta);
                        isInstalling = false;
                        setMeta(meta);
                        isInstalled = true;
                    }
                }

            }
        }

        return isInstalled;
    }

    /**
     * 把下载好的zip替换成为apk
     */
    protected boolean CopyToApkPath() {
        // The rename result is the only signal: false leaves install() on its failure branch with
        // the old path info restored.
        return FILE.rename(PluginUtil.getZipPath(mPluginId), getAPKPath(mPluginId));

    }

    /**
     * An empty plugin id or path info returns false without writing anything.
     */
    private synchronized boolean writePathInfo(String pathinfo) {
        if (STR.isEmpty(mPluginId) || STR.isEmpty(pathinfo))
            return false;

        return PluginUtil.writePathInfo(mPluginId, pathinfo);
    }

    public synchronized void setMeta(Plug_Manifest meta) {
        mMeta = meta;
    }

    public Plug_Manifest getMeta() {
        return mMeta;
    }

    /**
     * Returns false when the default-plugin map has no entry for this id. It returns true without
     * copying when the plugin is already installed at the asset's version, and otherwise true only
     * after extraction, the manifest read and the path info write all succeed.
     */
    public boolean installAssetPlugin() {
        if (PluginManager.getDefaultPlugin().get(mPluginId) == null) {// 没有assets更新
            return false;
        }

        Plug_Manifest meta;
        // Locks the same monitor as the synchronized methods, so an asset install cannot
        // interleave with install() or clearOldPlugin().
        synchronized (PluginWeb.this) {
            isAssetInstalling = true;
            // 已经安装好
            if (isInstall(PluginManager.getDefaultPlugin().get(mPluginId), false)) {
                isAssetInstalling = false;
                return true;
            }
            PluginUtil.createDir(PluginUtil.getPlugDir(mPluginId));

            mPathInfo = String.valueOf(System.currentTimeMillis());

            InputStream in = null;
            FileOutputStream out = null;

            StringBuilder errorString = new StringBuilder();
            try {
                errorString.append(" getAssets ");
                AssetManager am = IreaderApplication.getInstance().getAssets();
                errorString.append(" am.open ");
                in = am.open(mPluginId + ".apk");
                errorString.append(" createDirWithFile ");
                FILE.createDirWithFile(getAPKPath(mPluginId));
                errorString.append(" new FileOutputStream ");
                out = new FileOutputStream(getAPKPath(mPluginId), false);
                errorString.append(" in.read ");
                byte[] temp = new byte[2048];
                int n = 0;
                errorString.append(" read ");
                // Copies in 2048-byte chunks until read returns -1 at end of stream. A zero-length
                // read would also end the loop.
                while ((n = in.read(temp)) > 0) {
                    out.write(temp, 0, n);
                }
            } catch (Exception e) {
                //assets抽取失败
                e.printStackTrace();
                mPathInfo = getPathInfoNoCache();
                isAssetInstalling = false;
                return false;
            } finally {
                Util.close(in);
                Util.close(out);
            }

            // These three named plugins skip the native library copy.
            if (!"pluginweb_pub_bookdetail".equals(mPluginId) && !"pluginweb_pub_search".equals(mPluginId) && !"pluginweb_pub_config".equals(mPluginId)) {
                // 复制so文件
                if (!copySoFile(mPathInfo, PluginUtil.getCpuArchitecture())) {
                    isAssetInstalling = false;
                    mPathInfo = getPathInfoNoCache();
                    return false;
                }
            }
            meta = super.getPluginMeta();
            // An APK without a readable manifest is deleted, so a broken copy is not left behind.
            if (meta == null) {
                FILE.deleteFileSafe(new File(getAPKPath(mPluginId)));//删除apk
                isAssetInstalling = false;
                mPathInfo = getPathInfoNoCache();
                return false;
            }
            // 写入mPathInfo
            if (!writePathInfo(mPathInfo)) {
                isAssetInstalling = false;
                mPathInfo = getPathInfoNoCache();
                return false;
            }

            isAssetInstalling = false;
        }

        // Runs outside the lock, once the path info has been persisted.
        PluginManager.addInstalledPlugin(mPluginId, meta);
        setMeta(meta);
        return true;
    }

    /**
     * Deletes older installs of this plugin. For example, with path info "123" and files 123.apk,
     * 100.apk and a directory 100, it removes 100.apk, the directory 100 and the cached dex files
     * for 100, both under the plugin id and under an empty id.
     */
    public synchronized void clearOldPlugin() {
        if (getPathInfo() == null)
            return;

        if (isAssetInstalling || isInstalling)
            return;

        File file = new File(PluginUtil.getPlugDir(mPluginId));
        String pathinfo = getPathInfoNoCache();
        if (TextUtils.isEmpty(pathinfo) || !file.exists() || !file.isDirectory()) {
            return;
        }

        File[] files = file.listFiles();
        if (files != null) {
            for (File f : files) {
                String tmpName = f.getName();

                if (tmpName.endsWith(".jar") || tmpName.endsWith(".apk")) {
                    // endsWith guarantees a dot, so lastIndexOf never returns -1 here.
                    String targetName = tmpName.substring(0, tmpName.lastIndexOf("."));
                    if (!targetName.equalsIgnoreCase(pathinfo)) {
                        f.delete();
                        // 删除dexoat
                        File dir = new File(f.getParent() + "/" + targetName);
                        FILE.deleteDirectory(dir);
                        // 删除缓存优化的dexoat
                        File cacheOat = new File(PluginUtil.getDexCacheFilePath(mPluginId, targetName));
                        if (cacheOat.exists())
                            cacheOat.delete();
                        // 删除不带插件id路径的dexoat
                        File wlistOat = new File(PluginUtil.getDexCacheFilePath("", targetName));
                        if (wlistOat.exists())
                            wlistOat.delete();
                    }
                }
            }
        }
    }

    public synchronized String getPathInfoNoCache() {
        return PluginUtil.getPathInfo(mPluginId);
    }

    /**
     * On a new thread, it installs from assets when the installed version is behind the bundled
     * one and then checks support. It loads the manifest's mainClass through the platform
     * context's class loader. Every result is posted to the application handler, never delivered
     * on the worker thread.
     */
    public void loadMainClass(final PlatForm plat, final IPluginStatusCallback callback) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                // UI线程上回调
                IreaderApplication.getInstance().getHandler().post(new Runnable() {
                    public void run() {
                        callback.onPluginIsLoading();
                    }
                });

                Double assetVer = 0d;
                if (PluginManager.getDefaultPlugin().get(mPluginId) != null) {
                    assetVer = PluginManager.getDefaultPlugin().get(mPluginId);

                    // The outcome of installAssetPlugin() is ignored, so loading continues with
                    // whatever is installed.
                    if (!isInstall(assetVer, false)) {
                        installAssetPlugin();
                    }

                } else if (!isInstall(0, false)) {
                    // UI线程上回调
                    if (callback == null)
                        return;

                    IreaderApplication.getInstance().getHandler().post(new Runnable() {
                        public void run() {
                            callback.onPluginLoadFinish();
                            callback.onPlugingNotInstalled();
                        }
                    });

                    return;
                }

                if (!isSupportPlugin()) {
                    if (callback != null) {
                        IreaderApplication.getInstance().getHandler().post(new Runnable() {
                            public void run() {
                                callback.onPluginLoadFinish();
                                callback.onPluginNotSupport();
                            }
                        });
                    }
                    return;
                }

                final Class<?> clazz;
                try {
                    // getPluginMeta() returns the cached mMeta when set, otherwise it reads the
                    // manifest from the APK.
                    clazz = plat.getAPPContext().getClassLoader().loadClass(getPluginMeta().mainClass);
                    // UI线程上回调
                    if (callback == null)
                        return;

                    IreaderApplication.getInstance().getHandler().post(new Runnable() {
                        public void run() {
                            callback.onSuccess(clazz);
                        }
                    });
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();

                    // UI线程上回调
                    if (callback == null)
                        return;

                    IreaderApplication.getInstance().getHandler().post(new Runnable() {
                        public void run() {
                            callback.onPluginLoadFinish();
                            callback.onPluginFailed();
                        }
                    });
                }
            }

        }).start();
    }

    /**
     * Unlike loadMainClass, the callbacks here run directly on the worker thread. onSuccess
     * receives null because no class is loaded.
     */
    public void loadPlugin(final IPluginStatusCallback callback) {
        if (isLoading)
            return;

        isLoading = true;

        new Thread(new Runnable() {

            @Override
            public void run() {
                // When the platform reports the plugin as ready to load, the install and support
                // checks are skipped entirely.
                if (!PlatForm.isReadyLoad(mPluginId)) {
                    Double assetVer = 0d;
                    if (PluginManager.getDefaultPlugin().get(mPluginId) != null) {
                        assetVer = PluginManager.getDefaultPlugin().get(mPluginId);

                        if (!isInstall(assetVer, false)) {
                            installAssetPlugin();
                        }

                    } else if (!isInstall(0, false)) {
                        if (callback != null) {
                            callback.onPluginFailed();
                        }
                        isLoading = false;
                        return;
                    }

                    if (!isSupportPlugin()) {
                        if (callback != null) {
                            callback.onPluginNotSupport();
                        }
                        isLoading = false;
                        return;
                    }

                }

                if (callback != null) {
                    callback.onSuccess(null);
                }

                isLoading = false;
            }
        }).start();

    }

    /**
     * The finally block clears the platform's plugin context even when removing the record or
     * deleting the directory throws.
     */
    public boolean uninstall() {
        try {
            PluginManager.unInstalledPlugin(mPluginId);

            File file = new File(PluginUtil.getPlugDir(mPluginId));
            PluginUtil.deleteDirectory(file);

            setMeta(null);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            PlatForm.clearPluginContext(mPluginId);
        }

        return true;
    }

    /**
     * 无缓存读插件配置
     */
    protected String readMeta(String path) {
        // The argument is passed to getAPKPath as the plugin id. The manifest entry is re-read
        // from the archive on every call.
        return Zip.unzipFileStringByRegForPlug(getAPKPath(path), "assets/plugin.meta"); // 每次重新读配置
    }

    public synchronized Plug_Manifest getPluginMeta() {
        if (mMeta != null)
            return mMeta;

        return super.getPluginMeta();
    }

    /**
     * 判断插件是否安装好,校验与非校验
     */
    public boolean isInstall(double newMaxVersion, boolean onlyCheckExist) {
        // 安装记录中是否已安装
        Object curVer = PluginManager.getInstalledPlugin().get(mPluginId);
        if (curVer == null) {
            return false;
        }

        return super.isInstall(newMaxVersion, onlyCheckExist);
    }
}
