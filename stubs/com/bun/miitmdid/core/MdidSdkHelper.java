// Stand-in for the MSA OAID SDK (com.bun.miitmdid, a vendor AAR not on Maven Central).
// No device here offers an OAID: the SDK reports "not supported" at once, as it does on devices
// without the identifier service, and returns that code.
package com.bun.miitmdid.core;

import android.content.Context;

public class MdidSdkHelper {

    /** The SDK's result code for a device without the identifier service. */
    public static final int INIT_ERROR_DEVICE_NOSUPPORT = 1008612;

    public static int InitSdk(Context context, boolean isGetOAID, IIdentifierListener listener) {
        if (listener != null) {
            listener.OnSupport(false, null);
        }
        return INIT_ERROR_DEVICE_NOSUPPORT;
    }
}
