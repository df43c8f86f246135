/*
 * Wraps one SharedPreferences file named SP_NAME behind an eagerly created singleton. The
 * preferences and one shared editor are created on first use, either from the application instance
 * or from a context given to init, and whichever runs first wins. Every typed getter and setter is
 * synchronized and calls initPrefsFromApp first, so no earlier init call is required. Each put
 * commits before returning.
 */
package com.torbedor.iReader.out;

import android.content.Context;
import android.content.SharedPreferences;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.IreaderApplication;

/**
 * SharedPreferences 辅助类。
 */
public class SharedPrefsHelper {

    private static final SharedPrefsHelper INSTANCE = new SharedPrefsHelper();

    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;

    /** SharedPreferences 文件名 */
    public static final String SP_NAME = "com.torbedor.iReader.SPHelperSimple";

    public static SharedPrefsHelper getInstance() {
        return INSTANCE;
    }

    public void initPrefs() {
        initPrefsFromApp();
    }

    public void init(Context context) {
        initWithContext(context);
    }

    private void initWithContext(Context context) {
        // Once prefs exists, a later call with another context changes nothing.
        if (prefs == null) {
            // The file mode comes from APP.getPreferenceMode.
            prefs = context.getSharedPreferences(SP_NAME, APP.getPreferenceMode());
            editor = prefs.edit();
        }
    }

    private void initPrefsFromApp() {
        if (prefs == null) {
            prefs = IreaderApplication.getInstance().getSharedPreferences(SP_NAME, APP.getPreferenceMode());
            editor = prefs.edit();
        }
    }

    public synchronized String getString(String key, String defaultValue) {
        initPrefsFromApp();
        return prefs.getString(key, defaultValue);
    }

    public synchronized void putString(String key, String value) {
        initPrefsFromApp();
        editor.putString(key, value);
        // commit writes to disk synchronously and blocks the caller; the same editor instance
        // serves every put.
        editor.commit();
    }

    public synchronized int getInt(String key, int defaultValue) {
        initPrefsFromApp();
        return prefs.getInt(key, defaultValue);
    }

    public synchronized void putInt(String key, int value) {
        initPrefsFromApp();
        editor.putInt(key, value);
        editor.commit();
    }

    public synchronized long getLong(String key, long defaultValue) {
        initPrefsFromApp();
        return prefs.getLong(key, defaultValue);
    }

    public synchronized void putLong(String key, long value) {
        initPrefsFromApp();
        editor.putLong(key, value);
        editor.commit();
    }

    public synchronized float getFloat(String key, float defaultValue) {
        initPrefsFromApp();
        return prefs.getFloat(key, defaultValue);
    }

    public synchronized void putFloat(String key, float value) {
        initPrefsFromApp();
        editor.putFloat(key, value);
        editor.commit();
    }

    public synchronized boolean getBoolean(String key, boolean defaultValue) {
        initPrefsFromApp();
        prefs.getBoolean(key, defaultValue);
        return prefs.getBoolean(key, defaultValue);
    }

    public synchronized void putBoolean(String key, boolean value) {
        initPrefsFromApp();
        editor.putBoolean(key, value);
        editor.commit();
    }
}
