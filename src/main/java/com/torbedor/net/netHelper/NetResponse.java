/*
 * Holds a server reply of the form {code, msg, body}, where body is either an object or an array.
 * parseObject and parseArray read the JSON into a new instance. When the text is not a JSON
 * object, toJsonObject yields null and the instance keeps CODE_FAILED, so isSuccess is false. The
 * negative codes and CODE_NOT_FOUND are assigned by NetHelper and its listeners for local
 * failures.
 */
package com.torbedor.net.netHelper;

import org.json.JSONArray;
import org.json.JSONObject;

public class NetResponse {
    /**
     * Defaults to CODE_FAILED, so a reply that lacks a code or fails to parse never counts as
     * success.
     */
    public int code = CODE_FAILED;
    public String msg;
    public JSONObject bodyObject;
    public JSONArray bodyArray;

    public static final int CODE_SUCCESS = 0;
    public static final int CODE_FAILED = -1;
    public static final int CODE_INVALID_DATA = -2;
    public static final int CODE_NET_ERROR = -3;
    public static final int CODE_EXCEPTION = -4;

    public static final int CODE_NOT_FOUND = 404;

    public static final int CODE_LOGIN_EXPIRED = 50006;

    public boolean isSuccess() {
        return code == CODE_SUCCESS;
    }

    /**
     * Prefers the object body; parseObject fills at most one of the two fields.
     */
    public Object getBody() {
        return bodyObject != null ? bodyObject : bodyArray;
    }

    public String getBodyString() {
        return getBody() != null ? getBody().toString() : "";
    }

    public static NetResponse parseArray(String json) {
        NetResponse netResponse = new NetResponse();
        JSONObject jsonObject = toJsonObject(json);
        if (jsonObject != null) {
            try {
                // Unlike parseObject, only an array body is read here, so an object body leaves
                // both body fields null.
                netResponse.code = jsonObject.optInt("code", -1);
                netResponse.msg = jsonObject.optString("msg");
                netResponse.bodyArray = jsonObject.optJSONArray("body");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return netResponse;
    }

    public static NetResponse parseObject(String json) {
        NetResponse netResponse = new NetResponse();
        JSONObject jsonObject = toJsonObject(json);
        if (jsonObject != null) {
            try {
                netResponse.code = jsonObject.optInt("code", -1);
                netResponse.msg = jsonObject.optString("msg");
                // Example: {"code":0,"body":[1,2]} gives a null bodyObject, so the array branch
                // below fills bodyArray instead.
                netResponse.bodyObject = jsonObject.optJSONObject("body");
                if (netResponse.bodyObject == null) {
                    netResponse.bodyArray = jsonObject.optJSONArray("body");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return netResponse;
    }

    private static JSONObject toJsonObject(String s) {
        JSONObject object = null;
        try {
            object = new JSONObject(s);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return object;
    }

}
