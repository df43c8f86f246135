/*
 * Carries one order from FeeHuaFuBao2 to the page through a Bundle and pays it later. The channel
 * data is held as JSON text and parsed again by isPartOrder and by pay. pay reports 601 or 602,
 * with purpose as arg1.
 */
package com.torbedor.iReader.core.fee;

import com.torbedor.iReader.app.APP;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

import billing.BillingSdk;

/**
 * 华付宝订单信息（消息 609）：支付用途、是否部分订购，pay() 调起支付，结果 601/602
 */
public class FeeOrderInfo implements Serializable {
    public int purpose;
    private final String channel;
    private final String data;

    public FeeOrderInfo(String channel, JSONObject data, int purpose) {
        this.channel = channel;
        // Storing text keeps the object Serializable. A null object becomes "{}", so isPartOrder
        // is false and pay gets an empty object.
        this.data = data == null ? "{}" : data.toString();
        this.purpose = purpose;
    }

    /**
     * 充值(2)以外的订单是否只订购部分章节
     */
    public boolean isPartOrder() {
        try {
            return new JSONObject(data).optBoolean("IsPartOrder", false);
        } catch (JSONException e) {
            return false;
        }
    }

    public void pay() {
        boolean paid;
        try {
            paid = BillingSdk.pay(channel, new JSONObject(data));
        } catch (JSONException e) {
            // Data that cannot be parsed counts as a failed payment and yields 602.
            paid = false;
        }
        // The last argument is 0 for a partial order and 1 otherwise, e.g. {"IsPartOrder":true}
        // sends 0.
        APP.sendMessage(paid ? 601 : 602, purpose, isPartOrder() ? 0 : 1);
    }
}
