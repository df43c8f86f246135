package com.torbedor.iReader.DB;

/**
 * The store for passing state (shown tips, counters, flags of one version or account), in its own
 * SharedPreferences file "iReader_sp_temp" so that it can be cleared apart from the settings.
 */
public class SPHelperTemp extends SPHelper {
    public static final String SP_NAME_TEMP = "iReader_sp_temp";

    private static volatile SPHelperTemp sInstance;

    private SPHelperTemp() {
        super(SP_NAME_TEMP);
    }

    public static SPHelperTemp getInstance() {
        if (sInstance == null) {
            synchronized (SPHelperTemp.class) {
                if (sInstance == null) {
                    sInstance = new SPHelperTemp();
                }
            }
        }
        return sInstance;
    }

    public void clear() {
        sp().edit().clear().apply();
    }
}
