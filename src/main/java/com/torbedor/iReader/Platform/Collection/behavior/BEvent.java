/*
 * Static facade for behavior event reporting that cannot be instantiated. Every event,
 * upload-timer and posting method has an empty body, so calls return at once without recording or
 * scheduling anything. The only working piece is getAppContext, which fetches the application
 * context on first use and caches it.
 */
package com.torbedor.iReader.Platform.Collection.behavior;

import android.content.Context;
import android.support.v4.util.ArrayMap;

import com.torbedor.iReader.Platform.Collection.behavior.repair.EventConfig;
import com.torbedor.iReader.app.APP;

import java.util.HashMap;
import java.util.Map;

/**
 * Behavior基础组件
 */
@Deprecated
public final class BEvent {
    private BEvent() {
        // Throwing, rather than only being private, also stops creation through reflection.
        throw new AssertionError();
    }

    public static String sLogPath;

    public static void event(String eventId) {
    }

    public static void event(String eventId, String value) {
    }

    public static void event(String eventId, int value) {
    }

    public static void event(String eventId, HashMap<String, String> params) {
    }

    public static void event(String eventId, Map<String, String> params, boolean clearZyb) {
    }

    @Deprecated
    public static void eventObject(String eventId, ArrayMap<String, Object> map) {
    }

    public static void event(String eventId, ArrayMap<String, String> map) {
    }

    public static void event(String eventId, ArrayMap<String, String> map, boolean clearZyb) {
    }

    public static void clickEvent(Map<String, String> params, boolean clearZyb, EventConfig config) {
    }

    public static void showEvent(Map<String, String> params, boolean clearZyb, EventConfig config) {
    }

    public static void event(String eventId, boolean isNeedZyb, String extra,
                             Map<String, String> zyb, boolean randomToken, EventConfig config) {
    }

    public static void event(String eventId, String extra, EventConfig config) {
    }

    public static void event(String eventId, String extra, String config, boolean isNeedZyb) {
    }

    public static void trigUploadTimer(long delay, int period, EventConfig config) {
    }

    /**
     * Filled on the first getAppContext call and reused afterwards.
     */
    private static Context appContext;

    public static Context getAppContext() {
        // There is no locking, so two threads may both fetch from APP on first use. A null result
        // is fetched again on the next call.
        if (appContext == null)
            appContext = APP.getAppContext();
        return appContext;
    }

    public static void post(Runnable runnable) {
    }

    protected static void postDelayed(Runnable runnable, long delayMillis) {
    }
}
