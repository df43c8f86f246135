/*
 * Wraps one named SharedPreferences file in a single process-wide instance. The prefs and editor
 * are created lazily, either from a given context through init or from the application instance.
 * Every getter and setter runs the application-based setup first, so callers do not have to call
 * init beforehand. All accessors are synchronized on the instance, and every setter commits at
 * once through one shared editor.
 */
package com.torbedor.iReader.out;

import android.content.Context;
import android.content.SharedPreferences;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.IreaderApplication;

public class SimplePrefHelper {
    public static SimplePrefHelper getInstance() {
        return INSTANCE;
    }

    // 数据保存的名称
    public static final String PREF_NAME = "com.torbedor.iReader.SPHelperSimple";
    /**
     * Created when the class loads, so getInstance never returns null.
     */
    private static final SimplePrefHelper INSTANCE = new SimplePrefHelper();

    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;

    public void initDefault() {
        initFromApplication();
    }

    public void init(Context context) {
        initWithContext(context);
    }

    // 通过上下文初始化。
    private void initWithContext(Context context) {
        // Only the first setup takes effect; a later call with another context keeps the prefs
        // that already exist.
        if (prefs == null) {
            prefs = context.getSharedPreferences(PREF_NAME, APP.getPreferenceMode());
            editor = prefs.edit();
        }
    }

    // 通过Application初始化。不需要外部重复传入context
    private void initFromApplication() {
        if (prefs == null) {
            prefs = IreaderApplication.getInstance().getSharedPreferences(PREF_NAME, APP.getPreferenceMode());
            editor = prefs.edit();
        }
    }

    public synchronized String getString(String key, String def) {
        initFromApplication();
        return prefs.getString(key, def);
    }

    public synchronized void putString(String key, String value) {
        initFromApplication();
        editor.putString(key, value);
        // commit writes to disk on the calling thread and returns a success flag, which is not
        // checked here.
        editor.commit();
    }

    public synchronized int getInt(String key, int def) {
        initFromApplication();
        return prefs.getInt(key, def);
    }

    public synchronized void putInt(String key,int value){
        initFromApplication();
        editor.putInt(key,value);
        editor.commit();
    }

    public synchronized long getLong(String key,long def){
        initFromApplication();
        return prefs.getLong(key,def);
    }

    public synchronized void putLong(String key,long value){
        initFromApplication();
        editor.putLong(key,value);
        editor.commit();
    }

    public synchronized float getFloat(String key,float def){
        initFromApplication();
        return prefs.getFloat(key,def);

    }

    public synchronized void putFloat(String key,float value){
        initFromApplication();
        editor.putFloat(key,value);
        editor.commit();
    }

    public synchronized boolean getBoolean(String key,boolean def){
        initFromApplication();
        prefs.getBoolean(key,def);
        return prefs.getBoolean(key,def);
    }

    public synchronized void putBoolean(String key,boolean value){
        initFromApplication();
        editor.putBoolean(key,value);
        editor.commit();
    }
}
