/*
 * Declares a holder whose methods are all native and whose state is held in static fields: a lock
 * object, a Context, a HandlerThread and Handler that start null, several a_2 and c_2 references,
 * and four strings that start null. The constructor is private, so instances can only be created
 * inside the class, for example by the static native a(Context) that returns a b_2.
 */
package com.bun.miitmdid.supplier.g.a;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

public class b_2 {
    private static Object h = new Object();

    private static b_2 c;
    private static Context a;
    private static a_2 d;
    private static c_2 e;
    private static c_2 f;
    private static c_2 g;
    private static boolean b;
    private static HandlerThread i = null;
    private static Handler j = null;

    private static String k = null;
    private static String l = null;
    private static String m = null;
    private static String n = null;

    private b_2() {
    }

    public static native b_2 a(Context context);

    public static native void c();

    private static native void f();

    private native void b(int what, String value);

    private static native void a(Context context, int what, String value);

    public static native String a(String key, String defValue);

    static native String access$1000(String value);

    static native a_2 access$2200();

    static native Object access$2300();

    public native void a(int code, String value);

    public native String b();

    public native String b(String value);

    public native boolean a();

    public native String a(String key);
}
