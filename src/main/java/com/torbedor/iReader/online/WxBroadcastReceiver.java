/*
 * Maps six fixed broadcast action strings, a success and a failure for each of three payment
 * channels, to message codes, and posts the code through APP.sendEmptyMessage. Unlisted actions
 * and intents without an action are dropped, so only a matched action produces a message.
 */
package com.torbedor.iReader.online;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.torbedor.iReader.app.APP;

/**
 * 微信、手Q钱包、易联支付的结果广播，转成页面消息：
 * 微信 624/625，手Q 629/630，易联 633/634
 */
public class WxBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent, or one with no action, stops here before the switch; switching on a null
        // String would throw.
        String action = intent == null ? null : intent.getAction();
        if (action == null) {
            return;
        }
        int what;
        switch (action) {
            case "com.torbedor.iReader.RECEIVER_FEE_WX_REGISTER_OK":
                what = 624;
                break;
            case "com.torbedor.iReader.RECEIVER_FEE_WX_REGISTER_FAIL":
                what = 625;
                break;
            case "com.torbedor.iReader.RECEIVER_FEE_QQ_REGISTER_OK":
                what = 629;
                break;
            case "com.torbedor.iReader.RECEIVER_FEE_QQ_REGISTER_FAIL":
                what = 630;
                break;
            case "com.torbedor.iReader.RECEIVER_FEE_PAYECO_OK":
                what = 633;
                break;
            case "com.torbedor.iReader.RECEIVER_FEE_PAYECO_FAIL":
                what = 634;
                break;
            default:
                return;
        }
        // Reached only after one of the six cases has set what.
        APP.sendEmptyMessage(what);
    }
}
