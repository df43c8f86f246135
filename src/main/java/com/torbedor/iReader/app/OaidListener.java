/*
 * Asks the MdidSdkHelper library for the value its supplier returns from getOAID and forwards it
 * to an OaidCallback. logDeviceIds starts the library with this object as its listener and logs
 * the return code through LOG.eOnlyDebug; the library reports back through OnSupport, which reads
 * the value only when the supplier reports support, shuts the supplier down and passes the value
 * on.
 */
package com.torbedor.iReader.app;

import android.content.Context;
import android.support.annotation.NonNull;

import com.bun.miitmdid.core.IIdentifierListener;
import com.bun.miitmdid.core.MdidSdk;
import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.supplier.IdSupplier;
import com.torbedor.iReader.tools.LOG;

public class OaidListener implements IIdentifierListener {

    private OaidCallback listener;

    public OaidListener(OaidCallback listener) {
        this.listener = listener;
    }

    public void logDeviceIds(Context context) {
        int nres = initMdidSdkHelper(context);
        LOG.eOnlyDebug("DeviceInfor", "getDeviceIds, nres=" + nres);
    }

    private int initMdidSdkHelper(Context context) {
        return MdidSdkHelper.InitSdk(context, true, this);
    }

    private int initMdidSdk(Context context) {
        MdidSdk sdk = new MdidSdk();
        return sdk.InitSdk(context, this);
    }


    @Override
    public void OnSupport(boolean isSupport, IdSupplier _supplier) {
        // When the supplier is null or unsupported, the callback is never called.
        if(_supplier != null && _supplier.isSupported()){
            String oaid = _supplier.getOAID();
            LOG.eOnlyDebug("DeviceInfor", "oaid=" + oaid);
            _supplier.shutDown();
            if (listener != null) {
                listener.onOaid(oaid);
            }
        } else {
            LOG.eOnlyDebug("DeviceInfor", "oaid, isNotSupported");
        }
    }

    //定义一个回调接口
    public interface OaidCallback {
        void onOaid(@NonNull String oaid);
    }

}
