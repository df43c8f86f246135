/*
 * Only supplies the "unicom_wo" channel name. Payment and 601/602 reporting come from FeeSMSBase.
 */
package com.torbedor.iReader.core.fee;

/**
 * 联通沃支付, 渠道 "unicom_wo"
 */
public class FeeUniPayWo extends FeeSMSBase {
    @Override
    protected String getChannel() {
        return "unicom_wo";
    }
}
