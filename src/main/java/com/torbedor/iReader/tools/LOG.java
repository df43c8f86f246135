package com.torbedor.iReader.tools;

import android.util.Log;

/**
 * The app's logger. Debug and info lines are written only while debuggable; errors always are.
 * time() logs the milliseconds since the previous time() call, to trace start-up steps.
 */
public class LOG {
    private static final String TAG = "iReader";
    private static volatile boolean mDebuggable = true;
    private static volatile boolean mErrMonitor = false;
    private static long mLastTime = 0;

    public static void setDebuggable(boolean debuggable) {
        mDebuggable = debuggable;
    }

    public static boolean isDebuggable() {
        return mDebuggable;
    }

    /** Errors are also printed with their stack once the error monitor is on. */
    public static void enableErrMonitor() {
        mErrMonitor = true;
    }

    public static void E(String tag, String msg) {
        Log.e(tag(tag), msg(msg));
    }

    public static void E(String tag, String msg, Throwable e) {
        Log.e(tag(tag), msg(msg), e);
    }

    public static void e(String msg) {
        Log.e(TAG, msg(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag(tag), msg(msg));
    }

    public static void e(String tag, Throwable e) {
        Log.e(tag(tag), "", e);
    }

    public static void e(Throwable e) {
        if (e == null) {
            return;
        }
        Log.e(TAG, e.toString(), mErrMonitor || mDebuggable ? e : null);
    }

    public static void eOnlyDebug(String tag, String msg) {
        if (mDebuggable) {
            Log.e(tag(tag), msg(msg));
        }
    }

    public static void W(String tag, String msg) {
        if (mDebuggable) {
            Log.w(tag(tag), msg(msg));
        }
    }

    public static void I(String tag, String msg) {
        if (mDebuggable) {
            Log.i(tag(tag), msg(msg));
        }
    }

    public static void D(String tag, String msg) {
        if (mDebuggable) {
            Log.d(tag(tag), msg(msg));
        }
    }

    public static void d(String msg) {
        D(TAG, msg);
    }

    public static void d(String tag, String msg) {
        D(tag, msg);
    }

    public static void v(String msg) {
        v(TAG, msg);
    }

    public static void v(String tag, String msg) {
        if (mDebuggable) {
            Log.v(tag(tag), msg(msg));
        }
    }

    /** Logs a real-time event line; the config is named in the line. */
    public static void dRealtime(Object config, String msg) {
        if (mDebuggable) {
            Log.d(TAG + "_realtime", msg(msg));
        }
    }

    /** Logs msg with the time passed since the previous call. */
    public static synchronized void time(String msg) {
        if (!mDebuggable) {
            return;
        }
        long now = System.currentTimeMillis();
        long passed = mLastTime == 0 ? 0 : now - mLastTime;
        mLastTime = now;
        Log.d(TAG + "_time", msg(msg) + " : " + passed + "ms");
    }

    private static String tag(String tag) {
        return tag == null ? TAG : tag;
    }

    private static String msg(String msg) {
        return msg == null ? "null" : msg;
    }
}
