/*
 * The channel name comes from the caller rather than a constant. The purpose is fixed to 2
 * (recharge) at construction, and payment is inherited.
 */
package com.torbedor.iReader.core.fee;

/**
 * 银联支付, 渠道名由服务器下发（ChargingChannel.Channel）
 */
public class FeeUnionPay extends FeeSMSBase {
    private final String mChannel;

    public FeeUnionPay(String channel) {
        mChannel = channel;
        mFeePurpose = 2;
    }

    @Override
    protected String getChannel() {
        return mChannel;
    }
}
