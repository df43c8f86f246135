/*
 * Each subclass names a channel. exec passes mChannelData to BillingSdk.pay on the calling thread
 * and turns its boolean into message 601 or 602 through onPaySuccess or onPayFail, which
 * subclasses may override. initFormJson has to run before exec so that the data is set.
 */
package com.torbedor.iReader.core.fee;

import com.torbedor.iReader.app.APP;

import org.json.JSONObject;

import billing.BillingSdk;

/**
 * 支付渠道基类：initFormJson 读入服务器下发的渠道数据，exec 把订单交给渠道。
 * 结果通过消息回到当前页面：成功 601，失败 602（arg1 为支付用途 mFeePurpose）
 */
public abstract class FeeSMSBase {
    /**
     * 支付用途，如 2 充值
     */
    public int mFeePurpose;

    protected JSONObject mChannelData;

    /**
     * 渠道名, 与 ChargingType 相同
     */
    protected abstract String getChannel();

    public boolean initFormJson(JSONObject json) {
        // A null json returns false and leaves any earlier channel data in place.
        if (json == null) {
            return false;
        }
        mChannelData = json;
        return true;
    }

    public void showSMSProgressDialog(String tips) {
        APP.showProgressDialog(tips);
    }

    public void exec() {
        if (BillingSdk.pay(getChannel(), mChannelData)) {
            onPaySuccess();
        } else {
            onPayFail();
        }
    }

    protected void onPaySuccess() {
        APP.sendMessage(601, mFeePurpose, 0);
    }

    protected void onPayFail() {
        APP.sendMessage(602, mFeePurpose, 0);
    }
}
