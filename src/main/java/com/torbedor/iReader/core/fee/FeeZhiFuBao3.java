/*
 * Hands the order to AlipayPayHelper on the current activity instead of BillingSdk, passing
 * mFeePurpose and 0.
 */
package com.torbedor.iReader.core.fee;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.online.ui.AlipayPayHelper;

/**
 * 支付宝支付, 渠道 "alipay"：订单串交给支付宝SDK，结果 614/615
 */
public class FeeZhiFuBao3 extends FeeSMSBase {
    @Override
    protected String getChannel() {
        return "alipay";
    }

    @Override
    public void exec() {
        // Uses the "OrderInfo" field when present, otherwise the whole channel JSON as text.
        String orderInfo = mChannelData.optString("OrderInfo", mChannelData.toString());
        new AlipayPayHelper().pay(APP.getCurrActivity(), orderInfo, mFeePurpose, 0);
    }
}
