/*
 * Holds settings for a bubble window. json2Obj parses them from a JSON string and fills each field
 * from its key, falling back to a default when the key is missing.
 */
package com.torbedor.iReader.ui.view.bookCityWindow;

import org.json.JSONException;
import org.json.JSONObject;

public class BookCityWDBean {

    public String windowTitle;
    public String windowUrl;
    public String windowHtml;
    public int windowSize;
    public String windowStyle;
    public boolean isShowMask;//是否展示气泡窗口的遮罩。默认false。
    public boolean isShowCloseBt;//是否显示右上角的关闭按钮。默认不显示。
    /**
     * Starts as true so the field matches the parse default even before json2Obj runs.
     */
    public boolean isCloseByTouchMask = true;//点击遮罩是否关闭自己。默认true
    public boolean isPenetrateMask;//是否透传遮罩事件。默认false,不透传

    /**
     * Invalid JSON fails in the JSONObject constructor, before any field is assigned, so every
     * field keeps its previous value. A missing "size" key gives WINDOW_SIZE_LARGER (3).
     */
    public void json2Obj(String data) {
        try {
            JSONObject jo = new JSONObject(data);
            windowSize = jo.optInt("size", WindowProtocolUtil.WINDOW_SIZE_LARGER);
            windowUrl = jo.optString("url", "");
            windowHtml = jo.optString("html", "");
            windowTitle = jo.optString("title", "");
            windowStyle = jo.optString("style", "");
            isShowMask = jo.optBoolean("mask", false);
            isShowCloseBt = jo.optBoolean("is_close", false);
            isCloseByTouchMask = jo.optBoolean("mask_close", true);
            isPenetrateMask = jo.optBoolean("mask_transparent", false);

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
}
