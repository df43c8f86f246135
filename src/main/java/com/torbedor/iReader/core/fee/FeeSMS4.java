/*
 * Only supplies the "sms4" channel name. Payment and 601/602 reporting come from FeeSMSBase.
 */
package com.torbedor.iReader.core.fee;

/**
 * 短信支付（不显示进度框）, 渠道 "sms4"
 */
public class FeeSMS4 extends FeeSMSBase {
    @Override
    protected String getChannel() {
        return "sms4";
    }
}
