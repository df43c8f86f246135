package com.torbedor.iReader.plugin;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.hotfix.Plug_Manifest;
import com.torbedor.iReader.plugin.dync.DyncEnterManager;
import com.torbedor.iReader.plugin.dync.DyncPluginDownloader;
import com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT;
import com.torbedor.iReader.tools.FILE;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 插件路径与工具方法。
 * 每个插件一个目录 <插件根目录>/<插件id>/，其中: 下载的 <id>.zip(差量包 <id>_diff.zip)，
 * 安装后的 <pathInfo>.apk，so 目录 <pathInfo>/lib/，当前 pathInfo 记录 .pathinfo，插件配置 plugin.meta。
 */
public class PluginUtil {

    public static final String META_FILE_NAME = "plugin.meta";

    private static final String PATH_INFO_FILE_NAME = ".pathinfo";

    /**
     * 已建立的插件资源，按插件 id
     */
    private static final ConcurrentHashMap<String, Resources> sPluginResources = new ConcurrentHashMap<>();

    public static String getPlugDir(String plugId) {
        return PATH.getInsidePluginPath() + plugId + File.separator;
    }

    public static String getZipPath(String plugId) {
        return getPlugDir(plugId) + plugId + ".zip";
    }

    public static String getDiffZipPath(String plugId) {
        return getPlugDir(plugId) + plugId + "_diff.zip";
    }

    /**
     * 已安装的 apk 路径(按保存的 pathInfo)
     */
    public static String getAPKPath(String plugId) {
        return getPlugDir(plugId) + getPathInfo(plugId) + ".apk";
    }

    public static String getLibFileInside(String plugId) {
        return getPlugDir(plugId) + getPathInfo(plugId) + File.separator + "lib" + File.separator;
    }

    public static String getDexCacheParentDirectPath(String plugId) {
        if (TextUtils.isEmpty(plugId)) {
            return PATH.getDexCacheParentDirectPath();
        }
        return PATH.getDexCacheParentDirectPath() + plugId + File.separator;
    }

    public static String getDexCacheFilePath(String plugId, String pathInfo) {
        return getDexCacheParentDirectPath(plugId) + pathInfo + ".dex";
    }

    /**
     * 保存的 pathInfo，没有时为 ""
     */
    public static String getPathInfo(String plugId) {
        String info = readFile(getPlugDir(plugId) + PATH_INFO_FILE_NAME);
        return info == null ? "" : info.trim();
    }

    public static boolean writePathInfo(String plugId, String pathInfo) {
        return writeFile(getPlugDir(plugId) + PATH_INFO_FILE_NAME, pathInfo);
    }

    public static boolean createDir(String path) {
        return FILE.createDir(path);
    }

    /** Like FILE.deleteDirectory, but a directory that is not there counts as deleted. */
    public static boolean deleteDirectory(File dir) {
        return dir == null || !dir.exists() || FILE.deleteDirectory(dir);
    }

    public static String getCpuArchitecture() {
        if (Build.SUPPORTED_ABIS != null && Build.SUPPORTED_ABIS.length > 0) {
            return Build.SUPPORTED_ABIS[0];
        }
        return "armeabi";
    }

    /**
     * pluginweb 开头的是网页插件
     */
    public static boolean isWebPlugin(String plugId) {
        return plugId != null && plugId.startsWith("pluginweb");
    }

    public static String makePluginUrl(String plugId, String pageName) {
        return DyncEnterManager.makePluginUrl(plugId) + "/" + pageName;
    }

    public static String makePageUrl(String pageName) {
        return DyncEnterManager.makePageUrl(pageName);
    }

    /**
     * 已知的插件最新版本: 服务端下发的、已安装的与内置的版本中最高者
     */
    public static double getPluginNewestVersion(String plugId) {
        double version = DyncPluginDownloader.getInstance().getNewestVersion(plugId);
        Plug_Manifest meta = PluginManager.getInstalledPlugin().get(plugId);
        if (meta != null && meta.getVersion() > version) {
            version = meta.getVersion();
        }
        Double def = PluginManager.getDefaultPlugin().get(plugId);
        if (def != null && def > version) {
            version = def;
        }
        return version;
    }

    /**
     * 在已安装插件的资源中找资源 id 所在的那一份，都没有时返回 null
     */
    public static Resources getPluginResource(int resId) {
        for (String plugId : PluginManager.getInstalledPlugin().keySet()) {
            Resources res = sPluginResources.get(plugId);
            if (res == null) {
                PluginContext context = new PluginContext(IreaderApplication.getInstance());
                context.setmPluginName(plugId);
                res = context.getResources();
                sPluginResources.put(plugId, res);
            }
            try {
                res.getResourceName(resId);
                return res;
            } catch (Resources.NotFoundException e) {
                // 不在这个插件中
            }
        }
        return null;
    }

    /**
     * 插件卸载或重装后丢弃它的资源
     */
    public static void clearPluginResource(String plugId) {
        sPluginResources.remove(plugId);
    }

    static String readFile(String path) {
        return FILE.read(path);
    }

    static boolean writeFile(String path, String content) {
        return FILE.writeFile(content, path);
    }

    /**
     * 阅读位置作为 intent 参数传给阅读插件时的编码
     */
    public static class ReadPositionEncoder {
        public static String encode(String readPosition) {
            if (readPosition == null) {
                return null;
            }
            try {
                return Base64.encodeToString(readPosition.getBytes("UTF-8"), Base64.NO_WRAP);
            } catch (IOException e) {
                return readPosition;
            }
        }

        private static String decode(String encoded) {
            if (TextUtils.isEmpty(encoded)) {
                return null;
            }
            try {
                return new String(Base64.decode(encoded, Base64.DEFAULT), "UTF-8");
            } catch (IOException | IllegalArgumentException e) {
                return null;
            }
        }

        /**
         * 打开宿主传来的本地书（deep link /localbookreading）：定位到编码后的阅读位置，hostFlag 标识宿主的这本书
         */
        public static boolean open(String filePath, String encodedPosition, String hostFlag) {
            Activity activity = APP.getCurrActivity();
            if (activity == null || TextUtils.isEmpty(filePath)) {
                return false;
            }
            Intent intent = new Intent(activity, Activity_BookBrowser_TXT.class);
            intent.putExtra(Activity_BookBrowser_TXT.INTENT_EXTRA_FILE_PATH, filePath);
            intent.putExtra(Activity_BookBrowser_TXT.INTENT_EXTRA_READ_POSTION, decode(encodedPosition));
            intent.putExtra("hostFlag", hostFlag);
            activity.startActivity(intent);
            return true;
        }
    }
}
