/*
 * Fills a Bundle for a page with the given id and title: "extra" holds JSON with style 4, the
 * background is turned off and the title bar is turned on.
 */
package com.torbedor.iReader.online;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

class BuildBundleRunnable implements Runnable {
    final JavascriptAction action;
    final int id;
    final String title;

    BuildBundleRunnable(JavascriptAction action, int id, String title) {
        this.action = action;
        this.id = id;
        this.title = title;
    }

    @Override
    public void run() {
        Bundle bundle = new Bundle();
        JSONObject json = new JSONObject();
        try {
            // If put ever threw, only the stack trace would be printed, and "extra" would then
            // hold an empty JSON object.
            json.put("style", 4);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        bundle.putString("extra", json.toString());
        bundle.putInt("id", id);
        bundle.putBoolean("isShowBackground",false);
        bundle.putBoolean("isShowTitlebar",true);
        bundle.putString("title",title);
    }
}
