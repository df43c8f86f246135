package com.torbedor.iReader.out;

import android.util.Log;

/**
 * Debug log of the SDK flow (start, init, exit, reading data handed to the host). Silent unless
 * the launch intent asked for debug mode.
 */
public class Logger {

    private static final String TAG = "iReaderSDK";

    private static volatile boolean sDebugMode = false;

    private Logger() {
    }

    public static void setDebugMode(boolean debug) {
        sDebugMode = debug;
    }

    public static boolean isDebugMode() {
        return sDebugMode;
    }

    public static void log(String msg) {
        if (sDebugMode) {
            Log.i(TAG, String.valueOf(msg));
        }
    }
}
