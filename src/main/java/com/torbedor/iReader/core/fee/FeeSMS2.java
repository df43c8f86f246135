/*
 * Only supplies the "sms2" channel name. Payment and 601/602 reporting come from FeeSMSBase.
 */
package com.torbedor.iReader.core.fee;

/**
 * 短信支付, 渠道 "sms2"
 */
public class FeeSMS2 extends FeeSMSBase {
    @Override
    protected String getChannel() {
        return "sms2";
    }
}
