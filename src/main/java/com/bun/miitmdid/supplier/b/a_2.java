/*
 * Implements InnerIdSupplier with every identifier getter, the support check and the lifecycle
 * calls declared native, so their behaviour lives in native code. The Java side only keeps the
 * Context passed to the constructor in field a, a boolean f starting false and four string fields
 * starting empty. The static access$ methods take an instance as their first argument.
 */
package com.bun.miitmdid.supplier.b;

import android.content.Context;

import com.bun.miitmdid.supplier.InnerIdSupplier;
import com.bun.miitmdid.utils.SupplierListener;

public class a_2 implements InnerIdSupplier {
    private Context a;
    private boolean f = false;
    private String b = "";
    private String c = "";
    private String d = "";
    private String e = "";

    public a_2(Context context) {
        this.a = context;
    }

    static native Context access$1000(a_2 supplier);

    static native String access$2200(a_2 supplier, String value);

    static native boolean access$2300(a_2 supplier, boolean value);

    static native String access$2400(a_2 supplier);

    static native boolean access$2500(a_2 supplier);

    @Override
    public native boolean b();

    @Override
    public native void a(SupplierListener listener);

    @Override
    public native boolean isSupported();

    @Override
    public native String getAAID();

    @Override
    public native String getOAID();

    @Override
    public native String getUDID();

    @Override
    public native String getVAID();

    @Override
    public native void shutDown();
}
