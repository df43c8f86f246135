/*
 * Reports the result as an OK or FAIL broadcast instead of 601/602. Message 631 goes out first,
 * BillingSdk.pay runs on the calling thread, and the broadcast is sent from a runnable posted to
 * the current handler.
 */
package com.torbedor.iReader.core.fee;

import android.content.Intent;

import com.torbedor.iReader.app.APP;

import billing.BillingSdk;

/**
 * 手Q钱包支付, 渠道 "qqwallet"：页面先注册结果广播（消息 631），支付结果以广播返回
 */
public class FeeQQWallet extends FeeSMSBase {
    public static final String ACTION_OK = "com.torbedor.iReader.RECEIVER_FEE_QQ_REGISTER_OK";
    public static final String ACTION_FAIL = "com.torbedor.iReader.RECEIVER_FEE_QQ_REGISTER_FAIL";

    @Override
    protected String getChannel() {
        return "qqwallet";
    }

    @Override
    public void exec() {
        APP.sendEmptyMessage(631);
        // Final so the posted runnable can capture it; a page that registers only one action
        // misses the other outcome.
        final boolean paid = BillingSdk.pay(getChannel(), mChannelData);
        // 广播在 631 之后发出，页面此时已注册接收
        APP.getCurrHandler().post(new Runnable() {
            @Override
            public void run() {
                APP.getAppContext().sendBroadcast(new Intent(paid ? ACTION_OK : ACTION_FAIL));
            }
        });
    }
}
