// Stand-in for the MSA OAID SDK (com.bun.miitmdid, a vendor AAR not on Maven Central):
// the SDK's older entry point, answering like MdidSdkHelper.
package com.bun.miitmdid.core;

import android.content.Context;

public class MdidSdk {

    public int InitSdk(Context context, IIdentifierListener listener) {
        return MdidSdkHelper.InitSdk(context, true, listener);
    }
}
