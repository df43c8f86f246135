package com.torbedor.iReader.online;

import android.app.Activity;
import android.os.Bundle;

import com.torbedor.iReader.plugin.dync.DyncEnterManager;

/**
 * Opens the page that a link names (or the plugin a bare name names) from the given activity. A bundle with "newActivity" true is passed only
 * when requested; otherwise the bundle is null.
 */
class OpenPluginRunnable implements Runnable {
    final JavascriptAction action;
    final boolean newActivity;
    final Activity activity;
    final String pluginName;

    OpenPluginRunnable(JavascriptAction action, boolean newActivity, Activity activity, String pluginName) {
        this.action = action;
        this.newActivity = newActivity;
        this.activity = activity;
        this.pluginName = pluginName;
    }

    @Override
    public void run() {
        Bundle b = null;
        if (newActivity) {
            b = new Bundle();
            b.putBoolean("newActivity", newActivity);
        }
        // A link (plugin://, page://, ireaderpro://, http) opens as it is; a bare name is a plugin's id.
        String url = pluginName.contains("://") ? pluginName : DyncEnterManager.makePluginUrl(pluginName);
        DyncEnterManager.startActivityOrFragment(activity, url, b);
    }
}
