/*
 * Holds a single shared instance created when the class loads. payOrder falls back to message 612
 * when the client-side payment call reports failure. payOrderInfo always goes through the SDK
 * helper on the current activity.
 */
package com.torbedor.iReader.online.ui;

import com.torbedor.iReader.app.APP;

/**
 * 重新订购的支付宝支付：payOrder 交给支付宝客户端服务（结果 613），
 * payOrderInfo 交给支付宝SDK（结果 614/615）
 */
public class ReFeeManager {
    private static final ReFeeManager INSTANCE = new ReFeeManager();

    private ReFeeManager() {
    }

    public static ReFeeManager getInstance() {
        return INSTANCE;
    }

    public void payOrder(String orderInfo) {
        if (!ZhiFuBaoHelper.getInstance().pay4Client(orderInfo)) {
            // 没有可用的支付宝客户端，提示安装
            APP.sendEmptyMessage(612);
        }
    }

    public void payOrderInfo(String orderInfo) {
        new AlipayPayHelper().pay(APP.getCurrActivity(), orderInfo, 2, 0);
    }
}
