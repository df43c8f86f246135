/*
 * Worker for the service payment. It waits for the bound interface, registers the callback and
 * calls Pay. It then unregisters, unbinds, clears the interface and posts message 613 with the raw
 * output.
 */
package com.torbedor.iReader.online.ui;

import com.torbedor.iReader.app.APP;

/**
 * 支付宝支付线程
 */
class AlipayServicePayRunnable implements Runnable {

    final AlipayServiceHelper owner;
    final String orderInfo;

    AlipayServicePayRunnable(AlipayServiceHelper owner, String orderInfo) {
        this.owner = owner;
        this.orderInfo = orderInfo;
    }

    @Override
    public void run() {
        try {
            // 等待绑定成功
            synchronized (owner.lock) {
                // It waits only when the interface hasn't arrived yet, so a connection that came
                // first is not missed.
                if (owner.alixPay == null)
                    owner.lock.wait();
            }
            // 注册监听
            owner.alixPay.registerCallback(owner.callback);
            String out = owner.alixPay.Pay(orderInfo);
            owner.paying = false;
            owner.alixPay.unregisterCallback(owner.callback);
            APP.unbindService(owner.serviceConnection);
            owner.alixPay = null;
            APP.sendMessage(613, out);
        } catch (Exception e) {
            // Any failure clears the busy flag and posts 613 with an empty string.
            owner.paying = false;
            e.printStackTrace();
            APP.sendMessage(613, "");
        }
    }
}
