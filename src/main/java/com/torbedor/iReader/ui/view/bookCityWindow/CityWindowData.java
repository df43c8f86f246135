package com.torbedor.iReader.ui.view.bookCityWindow;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The book-city window a web page asks for: where it sits, its header, footer and content, whether
 * it blocks the screen under it, and the page shown while it loads.
 */
public class CityWindowData {

    public int position;
    public String header;
    public String footer;
    public String content;
    public boolean block;
    public String loadingUrl;

    public void parse(String json) {
        try {
            JSONObject jo = new JSONObject(json);
            position = jo.optInt("position", 0);
            header = jo.optString("header", "");
            footer = jo.optString("footer", "");
            content = jo.optString("content", "");
            block = jo.optBoolean("block", false);
            loadingUrl = jo.optString("loadingUrl", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
