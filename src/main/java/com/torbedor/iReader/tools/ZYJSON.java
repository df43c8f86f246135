package com.torbedor.iReader.tools;

import com.alibaba.fastjson.JSON;
import com.torbedor.iReader.exception.JSONCodeException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON of the app's beans (fastjson) and of the server's replies {"code", "msg", "body"}.
 */
public class ZYJSON {

    /** The bean of the JSON text; null for null or empty text. */
    public static <T> T parseObject(String json, Class<T> clazz) {
        if (json == null || json.length() == 0) {
            return null;
        }
        return JSON.parseObject(json, clazz);
    }

    public static String toJSONString(Object obj) {
        return JSON.toJSONString(obj);
    }

    /**
     * The body of a server reply as JSON text. A reply whose code is not 0 throws
     * JSONCodeException with its code and msg.
     */
    public static String getBodyObject(String response) throws JSONException, JSONCodeException {
        JSONObject reply = new JSONObject(response);
        int code = reply.optInt("code", -1);
        if (code != 0) {
            throw new JSONCodeException(code, reply.optString("msg"));
        }
        Object body = reply.opt("body");
        return body == null || body == JSONObject.NULL ? null : body.toString();
    }
}
