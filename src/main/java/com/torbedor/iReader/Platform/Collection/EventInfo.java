package com.torbedor.iReader.Platform.Collection;

import com.torbedor.iReader.tools.LOG;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One user-centre event: what was shown or clicked, on which page, coming from which page. Empty
 * fields are left out of the JSON.
 */
public class EventInfo {
    /** "show" or "click" */
    public String report_type;
    public String res_type;
    public String res_name;
    public String res_id;
    public String page;
    public String refer;

    public String getJsonStr() {
        JSONObject obj = new JSONObject();
        try {
            put(obj, "report_type", report_type);
            put(obj, "res_type", res_type);
            put(obj, "res_name", res_name);
            put(obj, "res_id", res_id);
            put(obj, "page", page);
            put(obj, "refer", refer);
        } catch (JSONException e) {
            LOG.e(e);
        }
        return obj.toString();
    }

    private static void put(JSONObject obj, String key, String value) throws JSONException {
        if (value != null && value.length() > 0) {
            obj.put(key, value);
        }
    }
}
