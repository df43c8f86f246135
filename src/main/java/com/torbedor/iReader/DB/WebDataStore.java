package com.torbedor.iReader.DB;

import android.content.Context;
import android.content.SharedPreferences;

import com.torbedor.iReader.tools.AppContext;

/**
 * The key-value data that web pages keep through the JS bridge (SetData, GetData, ClearData),
 * in its own SharedPreferences file so that ClearData drops only theirs.
 */
public class WebDataStore {
    public static final String SP_NAME_WEB = "iReader_web_data";

    private static volatile WebDataStore sInstance;
    private SharedPreferences mSharedPreferences;
    private Context mContext;

    private WebDataStore() {
    }

    public static WebDataStore getInstance() {
        if (sInstance == null) {
            synchronized (WebDataStore.class) {
                if (sInstance == null) {
                    sInstance = new WebDataStore();
                }
            }
        }
        return sInstance;
    }

    private synchronized SharedPreferences sp() {
        Context app = AppContext.get();
        if (mSharedPreferences == null || app != mContext) {
            mContext = app;
            mSharedPreferences = app.getSharedPreferences(SP_NAME_WEB, Context.MODE_PRIVATE);
        }
        return mSharedPreferences;
    }

    /** Stores data under key; whether it was written. */
    public boolean put(String key, String data) {
        if (key == null) {
            return false;
        }
        return sp().edit().putString(key, data).commit();
    }

    public String get(String key, String defValue) {
        if (key == null) {
            return defValue;
        }
        return sp().getString(key, defValue);
    }

    public void clear() {
        sp().edit().clear().commit();
    }
}
