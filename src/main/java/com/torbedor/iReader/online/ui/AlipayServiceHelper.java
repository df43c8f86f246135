/*
 * Singleton that pays through the Alipay app's bound IAlixPay service, using either the current or
 * a legacy service action. bindAndPay refuses a call while a payment is marked in progress and
 * binds when no interface is held. It then starts AlipayServicePayRunnable, which waits on lock
 * until AlipayServiceConnection delivers the interface.
 */
package com.torbedor.iReader.online.ui;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;

import com.alipay.android.app.IAlixPay;
import com.alipay.android.app.IRemoteServiceCallback;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.tools.LOG;

/**
 * 支付宝Service调用
 *
 */
public class AlipayServiceHelper {

    private static final String SERVICE_ACTION = "com.alipay.android.app.IAlixPay";
    private static final String LEGACY_SERVICE_ACTION = "com.eg.android.AlipayGphone.IAlixPay";
    private static AlipayServiceHelper instance;

    private AlipayServiceHelper() {
    }

    /**
     * Created on the first call and reused after that.
     */
    public static final AlipayServiceHelper getInstance() {
        if (instance == null)
            instance = new AlipayServiceHelper();
        return instance;
    }

    IAlixPay alixPay;
    ServiceConnection serviceConnection = new AlipayServiceConnection(this);
    IRemoteServiceCallback callback = new AlipayServiceCallback(this);
    /**
     * Set by bindAndPay and cleared by the pay thread when it ends or fails, so a new request
     * returns false until then.
     */
    boolean paying = false;
    /**
     * Monitor shared by the connection callback and the pay thread to hand over alixPay.
     */
    Object lock = new Object();

    public boolean pay(String orderInfo) {
        Intent service = new Intent(SERVICE_ACTION);
        return bindAndPay(orderInfo, service);
    }

    public boolean payWithLegacyService(String orderInfo) {
        Intent service = new Intent(LEGACY_SERVICE_ACTION);
        return bindAndPay(orderInfo, service);
    }

    /**
     * Returns true once the worker starts, not when the payment succeeds; the outcome arrives
     * later as message 613.
     */
    private boolean bindAndPay(String orderInfo, Intent service) {
        LOG.E("LOG", "OrderInfo:" + orderInfo);
        if (paying)
            return false;
        paying = true;
        if (alixPay == null)
            APP.bindService(service, serviceConnection,
                    Context.BIND_AUTO_CREATE);
        Runnable payThread = new AlipayServicePayRunnable(this, orderInfo);
        new Thread(payThread).start();
        return true;
    }
}
