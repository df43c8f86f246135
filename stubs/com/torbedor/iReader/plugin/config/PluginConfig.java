/*
 * Stand-in for the pluginweb_pub_config plugin (the page-link config that the app downloads, outside
 * code not part of this source): its PluginConfig.queryPluginFromUrl, which DyncEnterManager calls by
 * reflection once PluginManager.loadDiffPlugin has installed the plugin and joined its class loader
 * to the app's. The app installs it from its assets (pluginweb_pub_config.apk, which the build packs
 * from stubs/plugins/pluginweb_pub_config/assets/plugin.meta); the class itself comes through the
 * app's class path, the parent of the plugin's class loader, since no dex runs here.
 * It reads a page link into the plugin and the page it names, and puts the link's query into the
 * bundle (whole numbers as int, true/false as boolean, else text; keys the caller set stay):
 *   plugin://<plugin id>/<page>?...          the plugin's page (a name of its meta's enter list; none: its main class)
 *   page://main/<Page>?...                   a page of the app itself, by the names that links use
 *   ireaderpro://native/<module>/<page>?...  the page of the plugin pluginweb_pub_<module>
 * Any other link (http, https, an unknown app page) names no plugin: null.
 */
package com.torbedor.iReader.plugin.config;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.torbedor.iReader.plugin.dync.PluginHolder;

import java.util.HashMap;
import java.util.Map;

public class PluginConfig {

    /** The app's pages that links name (page://main/<name>), and their classes. */
    private static final Map<String, String> MAIN_PAGES = new HashMap<>();

    static {
        MAIN_PAGES.put("MessageFragment", "com.torbedor.iReader.ui.fragment.MessageFragment");
        MAIN_PAGES.put("ClubPlayerActivity", "com.torbedor.iReader.ui.activity.ClubPlayerActivity");
        MAIN_PAGES.put("SelectionsFragment", "com.torbedor.iReader.batch.ui.SelectionsFragment");
        MAIN_PAGES.put("ActivityFee", "com.torbedor.iReader.online.ui.ActivityFee");
        MAIN_PAGES.put("AccountsAndSafetyFragment", "com.torbedor.iReader.account.ui.fragment.AccountsAndSafetyFragment");
        MAIN_PAGES.put("LoginPcodeFragment", "com.torbedor.iReader.account.ui.fragment.LoginPcodeFragment");
        MAIN_PAGES.put("LoginSetpwdFragment", "com.torbedor.iReader.account.ui.fragment.LoginSetpwdFragment");
        MAIN_PAGES.put("LoginRegisterFragment", "com.torbedor.iReader.account.ui.fragment.LoginRegisterFragment");
        MAIN_PAGES.put("RefundFragment", "com.torbedor.iReader.ui.fragment.RefundFragment");
        MAIN_PAGES.put("BookNoteDetailFragment", "com.torbedor.iReader.cloud3.fragment.BookNoteDetailFragment");
    }

    public static PluginHolder queryPluginFromUrl(String url, Bundle extra) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        String host = uri.getHost();
        String path = uri.getPath() == null ? "" : uri.getPath();
        String plugin;
        String page;
        if ("plugin".equalsIgnoreCase(scheme) && !TextUtils.isEmpty(host)) {
            plugin = host;
            page = path.startsWith("/") ? path.substring(1) : path;
        } else if ("page".equalsIgnoreCase(scheme) && "main".equalsIgnoreCase(host)) {
            plugin = "main";
            page = MAIN_PAGES.get(path.startsWith("/") ? path.substring(1) : path);
            if (page == null) {
                return null;
            }
        } else if ("ireaderpro".equalsIgnoreCase(scheme) && "native".equalsIgnoreCase(host)
                && uri.getPathSegments().size() == 2) {
            plugin = "pluginweb_pub_" + uri.getPathSegments().get(0);
            page = uri.getPathSegments().get(1);
        } else {
            return null;
        }
        Bundle bundle = extra != null ? extra : new Bundle();
        for (String key : uri.getQueryParameterNames()) {
            String value = uri.getQueryParameter(key);
            if (bundle.containsKey(key) || value == null) {
                continue;
            }
            if (value.matches("-?\\d{1,9}")) {
                bundle.putInt(key, Integer.parseInt(value));
            } else if ("true".equals(value) || "false".equals(value)) {
                bundle.putBoolean(key, Boolean.parseBoolean(value));
            } else {
                bundle.putString(key, value);
            }
        }
        PluginHolder holder = new PluginHolder();
        holder.mPluginId = plugin;
        holder.mPageName = page;
        holder.bundle = bundle;
        return holder;
    }
}
