/*
 * Handles account requests from web pages: storing a token and reporting it back, asking for
 * login, and checking phone binding.
 */
package com.torbedor.iReader.protocol;

import android.app.Activity;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.account.LoginHelper;
import com.torbedor.iReader.app.APP;

import org.json.JSONObject;

/**
 * JS 账号协议
 */
public class JSAccountProtocol {
    public static final String KEY_JS_TOKEN = "js_token";

    /**
     * 写入网页下发的token，并把结果回给网页（消息 628）
     */
    public void setToken(JSONObject json) {
        // Both a null json and a missing Data object end the call without touching stored state.
        JSONObject data = json == null ? null : json.optJSONObject("Data");
        if (data == null) {
            return;
        }
        // A missing token is stored as an empty string and still reported, overwriting any earlier
        // token.
        String token = data.optString("token", "");
        SPHelper.getInstance().setString(KEY_JS_TOKEN, token);
        APP.sendMessage(628, token);
    }

    /**
     * 网页要求登录
     */
    public void authorize(Activity activity, JSONObject data) {
        // With no activity there is nothing to start login from, so the request is dropped.
        if (activity != null) {
            LoginHelper.login(activity);
        }
    }

    /**
     * 网页要求绑定手机：未登录先登录，未绑定手机则提示绑定
     */
    public void bindPhone(Activity activity, JSONObject data) {
        // A missing data object or msg key gives an empty message.
        String msg = data == null ? "" : data.optString("msg", "");
        // The Runnable passed is empty and the activity is unused, so the call's effect lies
        // wholly in LoginHelper's checks with the page's message.
        LoginHelper.checkLoginAndPhone(new Runnable() {
            @Override
            public void run() {
            }
        }, null, msg);
    }

    /**
     * 第三方登录SDK不在本程序中，没有要清除的授权
     */
    public void clearSdkOauth(JSONObject data) {
    }
}
