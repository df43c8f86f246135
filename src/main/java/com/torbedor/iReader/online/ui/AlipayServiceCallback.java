/*
 * Binder callback handed to the payment service. It never asks to hide the loading screen and
 * ignores the end-of-payment call. It starts whatever activity the service names, adding the
 * caller's process id to the extras.
 */
package com.torbedor.iReader.online.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;

import com.alipay.android.app.IRemoteServiceCallback;
import com.torbedor.iReader.app.APP;

/**
 * 支付宝服务回调：服务要求打开其界面时由客户端启动
 */
class AlipayServiceCallback extends IRemoteServiceCallback.Stub {

    final AlipayServiceHelper helper;

    AlipayServiceCallback(AlipayServiceHelper helper) {
        this.helper = helper;
    }

    @Override
    public boolean isHideLoadingScreen() throws RemoteException {
        return false;
    }

    @Override
    public void payEnd(boolean ret, String result) throws RemoteException {
    }

    @Override
    public void startActivity(String packageName, String className, int callingPid, Bundle bundle)
            throws RemoteException {
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        // A null bundle is replaced so that the calling pid can still be added.
        if (bundle == null) {
            bundle = new Bundle();
        }
        bundle.putInt("CallingPid", callingPid);
        intent.putExtras(bundle);
        intent.setClassName(packageName, className);
        // Started through APP rather than through the helper, which this callback only stores.
        APP.startActivity(intent);
    }
}
