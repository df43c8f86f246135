/*
 * Overrides exec so that no payment happens here. The channel data and purpose are wrapped in a
 * FeeOrderInfo, which the page handling message 609 reads under the key "feeHuaFuBao" and pays
 * later.
 */
package com.torbedor.iReader.core.fee;

import android.os.Bundle;

import com.torbedor.iReader.app.APP;

/**
 * 华付宝支付, 渠道 "sms5"：先把订单信息（消息 609）交给页面，由页面调起支付
 */
public class FeeHuaFuBao2 extends FeeSMSBase {
    @Override
    protected String getChannel() {
        return "sms5";
    }

    @Override
    public void exec() {
        FeeOrderInfo info = new FeeOrderInfo(getChannel(), mChannelData, mFeePurpose);
        Bundle bundle = new Bundle();
        bundle.putSerializable("feeHuaFuBao", info);
        APP.sendMessage(609, null, bundle);
    }
}
