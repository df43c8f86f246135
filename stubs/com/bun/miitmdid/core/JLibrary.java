// Stand-in for the MSA OAID SDK (com.bun.miitmdid, a vendor AAR not on Maven Central):
// the loader of the SDK's native part, which the app calls once at start. Nothing to load here.
package com.bun.miitmdid.core;

import android.content.Context;

public class JLibrary {

    public static void InitEntry(Context context) {
    }
}
