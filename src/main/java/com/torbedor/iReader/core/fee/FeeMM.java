/*
 * Only supplies the "mm" channel name. Payment and 601/602 reporting come from FeeSMSBase.
 */
package com.torbedor.iReader.core.fee;

/**
 * 移动MM支付, 渠道 "mm"
 */
public class FeeMM extends FeeSMSBase {
    @Override
    protected String getChannel() {
        return "mm";
    }
}
