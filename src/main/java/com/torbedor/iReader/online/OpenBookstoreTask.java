/*
 * Opens the bookstore plugin page for a book id, with a title bar, the given title and no
 * background. It also passes an extra JSON object with style 4. The host activity is the web
 * view's context when that is an activity, and the current app activity otherwise.
 */
package com.torbedor.iReader.online;

import android.app.Activity;
import android.os.Bundle;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.plugin.dync.DyncEnterManager;

import org.json.JSONException;
import org.json.JSONObject;

class OpenBookstoreTask implements Runnable {

    final JavascriptAction action;
    final int bookId;
    final String title;

    OpenBookstoreTask(JavascriptAction action, int bookId, String title) {
        this.action = action;
        this.bookId = bookId;
        this.title = title;
    }

    @Override
    public void run() {
        Bundle bundle = new Bundle();
        JSONObject extra = new JSONObject();

        try {
            extra.put("style", 4);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        bundle.putString("extra", extra.toString());
        bundle.putInt("id", this.bookId);
        bundle.putBoolean("isShowBackground", false);
        bundle.putBoolean("isShowTitlebar", true);
        bundle.putString("title", this.title);
        // Falls back to the current app activity when the web view is null or its context is not
        // an activity.
        Activity activity = this.action.webView != null && this.action.webView.getContext() instanceof Activity ? (Activity) this.action.webView.getContext() : APP.getCurrActivity();
        DyncEnterManager.startActivityOrFragment(activity, DyncEnterManager.makePluginUrl("pluginweb_pub_bookstore"), bundle);
    }
}
