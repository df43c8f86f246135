/*
 * Asks the plugin server for version and download info and parses the reply. It stores each
 * plugin's newest version, download URL and size in one private preferences file, passes the
 * selected entries to DownloadApkService, then broadcasts the outcome. downloadPluginInfo only
 * starts the HTTP request; its listener calls onPluginInfo with the response text, or sends the
 * failure broadcast. mForceUpdatePlugins maps plugins that failed to open to the version installed
 * at that time. isInstallPlugin reports those as not installed until a reply stores a newest
 * version above the recorded one. Every access to that map holds the map's own lock.
 */
package com.torbedor.iReader.plugin.dync;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.fileDownload.apk.DownloadApkService;
import com.torbedor.iReader.idea.ActionManager;
import com.torbedor.iReader.plugin.PluginManager;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 动态插件的下载: 向服务端(URL_CLIENT_PLUGIN)查询插件信息，较新的版本交给 DownloadApkService 自动下载，
 * 下载完成后由 PluginInstaller 安装。查询结果以本地广播 action_plugin_info 通知(LoadPluginPresenter 在等)。
 */
public class DyncPluginDownloader {

    /**
     * 要求服务端的最新版本
     */
    public static final double PLUGIN_VER_NEWEST = -1;

    /**
     * Each plugin uses up to three keys here: its id for the newest version (as double bits), id +
     * "_url" and id + "_size".
     */
    private static final String SP_NAME = "dync_plugin_versions";

    private static final DyncPluginDownloader sInstance = new DyncPluginDownloader();

    /**
     * 等待强制更新的插件及其出错时的版本
     */
    private final HashMap<String, Double> mForceUpdatePlugins = new HashMap<>();

    private DyncPluginDownloader() {
    }

    public static DyncPluginDownloader getInstance() {
        return sInstance;
    }

    /**
     * 查询插件信息并下载较新的版本
     *
     * @param pluginId 为空时查询全部插件，只下载已安装插件的更新
     * @param version  要求的最低版本，PLUGIN_VER_NEWEST 为服务端最新版
     * @param infoOnly 为 true 时只记下版本与下载地址，不下载，也不发广播
     */
    public void downloadPluginInfo(final String pluginId, final double version, final boolean infoOnly) {
        // A double is concatenated in Java form, so a full query with null id and
        // PLUGIN_VER_NEWEST ends in "?pluginId=&version=-1.0".
        String url = URL.URL_CLIENT_PLUGIN + "?pluginId=" + (pluginId == null ? "" : pluginId) + "&version=" + version;
        HttpChannel channel = new HttpChannel();
        channel.setOnHttpEventListener(new OnHttpEventListener() {
            @Override
            public void onHttpEvent(AbsHttpChannel httpChannel, int eventType, Object data) {
                // Event 0 only leads to the failure broadcast, and only when infoOnly is false.
                // Event 5 carries the response. Other event types are ignored.
                if (eventType == 0) {
                    if (!infoOnly) {
                        sendBroadcast(ActionManager.ACTION_PLUGIN_INFO, pluginId, false, false);
                    }
                } else if (eventType == 5) {
                    // A null payload becomes the text "null". That is not an array and fails
                    // JSONObject parsing, so it ends in the failure path.
                    onPluginInfo(pluginId, version, infoOnly, String.valueOf(data));
                }
            }
        });
        channel.getUrlString(URL.appendURLParam(url));
    }

    /**
     * 应答为插件数组(或 {"code":0,"body":[...]})，每项 {"type":插件id,"version","size","downloadType","downloadUrl","diffUrl"}
     */
    void onPluginInfo(String pluginId, double version, boolean infoOnly, String response) {
        JSONArray plugins = null;
        try {
            String text = response == null ? "" : response.trim();
            // A reply starting with '[' is the bare array. Anything else must be an object with
            // code 0, or plugins stays null.
            if (text.startsWith("[")) {
                plugins = new JSONArray(text);
            } else {
                JSONObject json = new JSONObject(text);
                if (json.optInt("code", -1) == 0) {
                    plugins = json.optJSONArray("body");
                }
            }
        } catch (Exception e) {
            // Any parse error leaves plugins null, so it is handled like a failed request below.
            e.printStackTrace();
        }
        if (plugins == null) {
            if (!infoOnly) {
                sendBroadcast(ActionManager.ACTION_PLUGIN_INFO, pluginId, false, false);
            }
            return;
        }

        boolean all = TextUtils.isEmpty(pluginId);
        // With no pluginId the result always counts as found. With an id, found turns true only
        // when that id's entry meets the required version. For example, asking for 3.0 while the
        // server lists 2.5 still queues the 2.5 entry, but the broadcast carries success false.
        boolean found = all;
        JSONArray downloads = new JSONArray();
        for (int i = 0; i < plugins.length(); i++) {
            JSONObject item = plugins.optJSONObject(i);
            if (item == null) {
                continue;
            }
            String id = item.optString("type", "");
            if (TextUtils.isEmpty(id)) {
                continue;
            }
            double newest = item.optDouble("version", 0);
            // Stored for every entry, not just queued ones, so the getters reflect the whole
            // reply. setPluginFile skips an empty URL, which keeps the earlier URL and size.
            setNewestVersion(id, newest);
            setPluginFile(id, item.optString("downloadUrl", ""), item.optLong("size", 0));
            // A full query queues only installed plugins. A single-id query queues that id's entry
            // whatever its version.
            if (all ? PluginManager.getInstalledPlugin().containsKey(id) : id.equals(pluginId)) {
                downloads.put(item);
                if (!all && (version == PLUGIN_VER_NEWEST || newest >= version)) {
                    found = true;
                }
            }
        }
        synchronized (mForceUpdatePlugins) {
            // Iterates a copy because entries are removed inside the loop. For example, a version
            // of 1.2 recorded at failure is dropped once the server sends 1.3, but kept at 1.2.
            // This pruning runs even when infoOnly is true.
            for (String id : new HashMap<>(mForceUpdatePlugins).keySet()) {
                if (getNewestVersion(id) > mForceUpdatePlugins.get(id)) {
                    mForceUpdatePlugins.remove(id);
                }
            }
        }
        // By this point versions are stored and the force-update set is pruned; only downloading
        // and the broadcast are skipped.
        if (infoOnly) {
            return;
        }
        // 已安装和内置版本较旧的加入自动下载，下载完成后安装
        if (downloads.length() > 0) {
            DownloadApkService.onParserAutoDownloadPlug(downloads.toString());
        }
        // noPlugin is always the opposite of found, so only a single-id lookup that found no
        // fitting version is flagged.
        sendBroadcast(ActionManager.ACTION_PLUGIN_INFO, pluginId, found, !found);
    }

    /**
     * 插件已安装但打不开入口: 等待服务端下发新版本，在此之前不上报它的版本
     */
    public void enterPluginError(String pluginId) {
        if (TextUtils.isEmpty(pluginId)) {
            return;
        }
        synchronized (mForceUpdatePlugins) {
            // Keyed by id, so a repeated failure overwrites the earlier version. The query that
            // follows may clear the entry at once if a newer version is already known.
            mForceUpdatePlugins.put(pluginId, PluginManager.getPluginVersion(pluginId));
        }
        downloadPluginInfo(pluginId, PLUGIN_VER_NEWEST, false);
    }

    public HashMap<String, Double> getForceUpdatePlugins() {
        synchronized (mForceUpdatePlugins) {
            // A copy, so callers can read it without holding the lock or seeing later changes.
            return new HashMap<>(mForceUpdatePlugins);
        }
    }

    /**
     * 已安装，且不在等待强制更新，且不低于要求的版本(PLUGIN_VER_NEWEST 时为已知的最新版本)
     */
    public boolean isInstallPlugin(String pluginId, double version) {
        if (!PluginManager.isInstall(pluginId)) {
            return false;
        }
        synchronized (mForceUpdatePlugins) {
            if (mForceUpdatePlugins.containsKey(pluginId)) {
                return false;
            }
        }
        // The stored newest version is 0 before any reply, so with PLUGIN_VER_NEWEST any installed
        // version of 0 or more passes until then.
        double required = version == PLUGIN_VER_NEWEST ? getNewestVersion(pluginId) : version;
        return PluginManager.getPluginVersion(pluginId) >= required;
    }

    /**
     * 服务端下发过的最新版本，未知时为 0
     */
    public double getNewestVersion(String pluginId) {
        Context context = IreaderApplication.getInstance();
        if (context == null || TextUtils.isEmpty(pluginId)) {
            return 0;
        }
        // SharedPreferences has no double type, so the value is kept as its raw long bits. The
        // default is the bits of 0, so an unknown id decodes to 0.
        return Double.longBitsToDouble(context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
                .getLong(pluginId, Double.doubleToLongBits(0)));
    }

    private void setNewestVersion(String pluginId, double version) {
        Context context = IreaderApplication.getInstance();
        if (context == null) {
            return;
        }
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        sp.edit().putLong(pluginId, Double.doubleToLongBits(version)).apply();
    }

    /**
     * 服务端下发的插件包下载地址，未知时为 ""
     */
    public String getDownloadUrl(String pluginId) {
        Context context = IreaderApplication.getInstance();
        if (context == null || TextUtils.isEmpty(pluginId)) {
            return "";
        }
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getString(pluginId + "_url", "");
    }

    /**
     * 服务端下发的插件包大小(字节)，未知时为 0
     */
    public long getDownloadSize(String pluginId) {
        Context context = IreaderApplication.getInstance();
        if (context == null || TextUtils.isEmpty(pluginId)) {
            return 0;
        }
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getLong(pluginId + "_size", 0);
    }

    private void setPluginFile(String pluginId, String url, long size) {
        Context context = IreaderApplication.getInstance();
        if (context == null || TextUtils.isEmpty(url)) {
            return;
        }
        context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit()
                .putString(pluginId + "_url", url).putLong(pluginId + "_size", size).apply();
    }

    /**
     * Turns a null id into "". The noPlugin extra is added only when true, otherwise it is absent.
     */
    static void sendBroadcast(String action, String pluginId, boolean success, boolean noPlugin) {
        Intent intent = new Intent(action);
        intent.putExtra("pluginId", pluginId == null ? "" : pluginId);
        intent.putExtra("actionSuccess", success);
        if (noPlugin) {
            intent.putExtra("noPlugin", true);
        }
        ActionManager.sendBroadcast(intent);
    }
}
