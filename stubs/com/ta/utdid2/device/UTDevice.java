// Stand-in for the UTDID SDK (com.ta.utdid2, a vendor library not on Maven Central): the device id
// that events and URLs carry. As the SDK does, it makes one random id on first use and keeps it in
// the app's preferences, so the same id comes back on every later call.
package com.ta.utdid2.device;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class UTDevice {

    private static final String PREFS = "utdid_standin";
    private static final String KEY = "utdid";

    private static String sUtdid;

    public static synchronized String getUtdid(Context context) {
        if (sUtdid != null) {
            return sUtdid;
        }
        if (context == null) {
            return "";
        }
        SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = sp.getString(KEY, null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString(KEY, id).apply();
        }
        sUtdid = id;
        return id;
    }
}
