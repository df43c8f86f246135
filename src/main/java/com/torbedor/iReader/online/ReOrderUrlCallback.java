/*
 * Takes the JSON of a book city window event, stores its url on the helper as mReOrderUrl and sets
 * the helper's flags to match.
 */
package com.torbedor.iReader.online;

import android.text.TextUtils;

import com.torbedor.iReader.ui.view.bookCityWindow.CityWindowEventCallback;

import org.json.JSONObject;

class ReOrderUrlCallback implements CityWindowEventCallback {
    final OnlineHelper helper;

    ReOrderUrlCallback(OnlineHelper helper) {
        this.helper = helper;
    }

    @Override
    public void onEvent(String jsonStr) {
        try {
            JSONObject object = new JSONObject(jsonStr);
            helper.mReOrderUrl = object.optString("url", "");
            // An empty or missing url clears mIsCallBack and mIsReOrder; a non-empty url sets
            // mIsCallBack and leaves mIsReOrder as it was.
            if (TextUtils.isEmpty(helper.mReOrderUrl)) {
                helper.mIsCallBack = false;
                helper.mIsReOrder = false;
            } else {
                helper.mIsCallBack = true;
            }
        } catch (Exception e) {
            // Invalid JSON throws before anything is assigned, so the helper keeps its old values.
            e.printStackTrace();
        }
    }
}
