package com.torbedor.iReader.plugin;

import com.torbedor.iReader.fileDownload.DownloadTask;
import com.torbedor.iReader.fileDownload.FileDownloadInfor;
import com.torbedor.iReader.fileDownload.FileDownloadManager;
import com.torbedor.iReader.plugin.dync.DyncPluginDownloader;

import java.util.Locale;

/**
 * apk 插件(如词典 plugin_dict2)的下载信息: 下载路径、服务端下发的新版本与包大小、下载任务
 */
public class SnapshotCallback {

    private static final SnapshotCallback sInstance = new SnapshotCallback();

    private SnapshotCallback() {
    }

    public static SnapshotCallback getInstance() {
        return sInstance;
    }

    /**
     * 插件包的下载路径，即安装时读取的 zip
     */
    public static String getDownloadPath(String plugId) {
        return PluginUtil.getZipPath(plugId);
    }

    /**
     * 服务端下发的版本高于 currVersion
     */
    public boolean hasNewVersion(String plugId, double currVersion) {
        return DyncPluginDownloader.getInstance().getNewestVersion(plugId) > currVersion;
    }

    /**
     * 新版本的下载地址已知，可以更新
     */
    public boolean isUpdateReady(String plugId) {
        return DyncPluginDownloader.getInstance().getDownloadUrl(plugId).length() > 0;
    }

    /**
     * 插件包大小，如 "3.2M"；未知时为 ""
     */
    public String getSizeText(String plugId) {
        long size = DyncPluginDownloader.getInstance().getDownloadSize(plugId);
        if (size <= 0) {
            return "";
        }
        if (size < 1024 * 1024) {
            return String.format(Locale.US, "%.1fK", size / 1024.0);
        }
        return String.format(Locale.US, "%.1fM", size / (1024.0 * 1024.0));
    }

    /**
     * 插件包的下载任务(类型 PROPERTY_TYPE_COMP)，交给 FileDownloadManager 下载，下载完由 FileDownloadImpl 安装。
     * 下载地址未知时为 null，并向服务端查询插件信息。
     */
    public synchronized DownloadTask getDownloadTask(String plugId) {
        DownloadTask task = FileDownloadManager.getInstance().getTask(getDownloadPath(plugId));
        String url = DyncPluginDownloader.getInstance().getDownloadUrl(plugId);
        if (task == null && url.length() > 0) {
            task = new DownloadTask(FileDownloadInfor.PROPERTY_TYPE_COMP, plugId, getDownloadPath(plugId), url);
            FileDownloadManager.getInstance().add(task);
        } else if (task == null) {
            DyncPluginDownloader.getInstance().downloadPluginInfo(plugId, DyncPluginDownloader.PLUGIN_VER_NEWEST, true);
        }
        return task;
    }
}
