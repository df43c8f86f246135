/*
 * Only supplies the "sms3" channel name. Payment and 601/602 reporting come from FeeSMSBase.
 */
package com.torbedor.iReader.core.fee;

/**
 * 短信支付, 渠道 "sms3"
 */
public class FeeSMS3 extends FeeSMSBase {
    @Override
    protected String getChannel() {
        return "sms3";
    }
}
