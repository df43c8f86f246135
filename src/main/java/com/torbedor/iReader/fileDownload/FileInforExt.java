/*
 * Holds a download's extra string key/value pairs, read from JSON when tasks load and written back
 * through ext2Json(). Typed readers parse package name, version code and boolean flags from the
 * stored text; missing keys read as "". onCallServer() separately reports an action to a server
 * URL.
 */
package com.torbedor.iReader.fileDownload;

import android.net.Uri;
import android.text.TextUtils;

import com.torbedor.iReader.app.URL;
import com.torbedor.net.HttpChannel;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * 下载项的附加信息(键值): 回调地址、包名、版本、下载完成后的动作等
 */
public class FileInforExt implements Serializable
{
    private static final long serialVersionUID = 6210355914853373024L;

    public static final String KEY_CALLBACK_URL = "callback_url";
    public static final String KEY_PACK_NAME = "packName";
    public static final String KEY_VERSION = "version";
    public static final String KEY_VERSION_CODE = "versionCode";
    public static final String KEY_FINISH_INSTALL = "finishInstall";
    public static final String KEY_DOWNLOAD_IREADER = "downloadIReader";
    public static final String KEY_TO_DOWNLOAD_MANAGER = "toDownloadManager";

    /**
     * Values are never null: add() stores "" for null, and the JSON constructor uses optString().
     */
    private HashMap<String, String> mExt = new HashMap<String, String>();

    public FileInforExt()
    {
    }

    public FileInforExt(JSONObject obj)
    {
        if (obj != null)
        {
            Iterator<String> keys = obj.keys();
            while (keys.hasNext())
            {
                String key = keys.next();
                // Every key is copied as a string, so a non-string value is stored in its text
                // form, e.g. 3 → "3" and true → "true".
                mExt.put(key, obj.optString(key, ""));
            }
        }
    }

    public void add(String key, String value)
    {
        // Empty or null keys are ignored.
        if (!TextUtils.isEmpty(key))
        {
            mExt.put(key, value == null ? "" : value);
        }
    }

    /**
     * Stores all seven keys at once, with numbers and flags as text (versionCode 12 → "12",
     * finishInstall true → "true"), so the readers below can parse them back.
     */
    public void add(String callbackUrl, String packName, String version, int versionCode, boolean finishInstall,
                    boolean downloadIReader, boolean toDownloadManager)
    {
        add(KEY_CALLBACK_URL, callbackUrl);
        add(KEY_PACK_NAME, packName);
        add(KEY_VERSION, version);
        add(KEY_VERSION_CODE, String.valueOf(versionCode));
        add(KEY_FINISH_INSTALL, String.valueOf(finishInstall));
        add(KEY_DOWNLOAD_IREADER, String.valueOf(downloadIReader));
        add(KEY_TO_DOWNLOAD_MANAGER, String.valueOf(toDownloadManager));
    }

    public String get(String key)
    {
        String value = mExt.get(key);
        return value == null ? "" : value;
    }

    public void remove(String key)
    {
        mExt.remove(key);
    }

    public String getPackName()
    {
        return get(KEY_PACK_NAME);
    }

    public int getVersionCode()
    {
        try
        {
            // Missing or non-numeric text throws and yields -1; a missing key reads as "" and so
            // gives -1.
            return Integer.parseInt(get(KEY_VERSION_CODE));
        } catch (NumberFormatException e)
        {
            return -1;
        }
    }

    /** 下载的是本软件的安装包(自升级) */
    public boolean isDownloadIReader()
    {
        // Boolean.parseBoolean() is true only for "true" in any case; "" or "1" gives false.
        return Boolean.parseBoolean(get(KEY_DOWNLOAD_IREADER));
    }

    /** 下载完成后安装 */
    public boolean isDownloadFinishInstall()
    {
        return Boolean.parseBoolean(get(KEY_FINISH_INSTALL));
    }

    /** 开始下载时转到下载管理页 */
    public boolean is2DownloadManager()
    {
        return Boolean.parseBoolean(get(KEY_TO_DOWNLOAD_MANAGER));
    }

    public JSONObject ext2Json()
    {
        // The map is copied into a new JSONObject on each call.
        return new JSONObject(mExt);
    }

    /**
     * 通知服务器下载项的动作(如 download)
     */
    public static void onCallServer(String url, String appId, String pluginId, String action)
    {
        // Nothing is sent without a URL.
        if (TextUtils.isEmpty(url))
        {
            return;
        }
        Uri.Builder builder = Uri.parse(url).buildUpon();
        // Null ids go out as empty parameters. For appId "a", pluginId null and action "download",
        // the query gains appId=a&pluginId=&action=download before the result passes through
        // URL.appendURLParam().
        builder.appendQueryParameter("appId", appId == null ? "" : appId);
        builder.appendQueryParameter("pluginId", pluginId == null ? "" : pluginId);
        builder.appendQueryParameter("action", action);
        // No listener is set, so the reply is not read here.
        HttpChannel channel = new HttpChannel();
        channel.getUrlString(URL.appendURLParam(builder.toString()));
    }
}
