/*
 * Service connection that hands the bound Alipay IAlixPay interface to AlipayServiceHelper. On
 * connect it stores the interface and notifies the lock that AlipayServicePayRunnable waits on. On
 * disconnect it clears the field.
 */
package com.torbedor.iReader.online.ui;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.alipay.android.app.IAlixPay;

/**
 * 支付宝Service通道
 *
 */
class AlipayServiceConnection implements ServiceConnection {

    final AlipayServiceHelper owner;

    AlipayServiceConnection(AlipayServiceHelper owner) {
        this.owner = owner;
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        owner.alixPay = null;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        synchronized (owner.lock) {
            owner.alixPay = IAlixPay.Stub.asInterface(service);
            owner.lock.notify();
        }
    }
}
