/*
 * Opens the bookstore plugin's play list fragment for an album id, using the web view's context as
 * the host.
 */
package com.torbedor.iReader.online;

import android.os.Bundle;

import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.plugin.PluginUtil;
import com.torbedor.iReader.plugin.dync.DyncEnterManager;

class OpenPlayListTask implements Runnable {

    final JavascriptAction action;
    final int albumId;

    OpenPlayListTask(JavascriptAction action, int albumId) {
        this.action = action;
        this.albumId = albumId;
    }

    @Override
    public void run() {
        Bundle bundle = new Bundle();
        bundle.putInt("albumId", this.albumId);
        String url = PluginUtil.makePluginUrl("pluginweb_pub_bookstore", "ClubPlayListFragment");
        // This cast needs the web view to be non-null and hosted by an ActivityBase, otherwise run
        // throws.
        ActivityBase activity = (ActivityBase) this.action.webView.getContext();
        DyncEnterManager.startActivityOrFragment(activity, url, bundle);
    }
}
