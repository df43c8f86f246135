/*
 * Holds a bookshelf window's id, time range, URL and size. json2Obj fills them from a JSONObject
 * with opt getters, so missing keys fall back to defaults.
 */
package com.torbedor.iReader.ui.view.bookCityWindow;

import org.json.JSONObject;

public class BookShelfWDBean {

    public int id;
    public long startTime;
    public long endTime;
    public String windowUrl;
    public int windowSize = WindowProtocolUtil.WINDOW_SIZE_LARGER;

    public void json2Obj(JSONObject data) {
        try {
            JSONObject jo = data;
            id = jo.optInt("id", -1);
            startTime = jo.optLong("startTime", 0);
            endTime = jo.optLong("endTime", 0);
            windowUrl = jo.optString("url", "");
            // A missing "windSize" key gives -1, which replaces the initial WINDOW_SIZE_LARGER
            // value.
            windowSize = jo.optInt("windSize", -1);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
