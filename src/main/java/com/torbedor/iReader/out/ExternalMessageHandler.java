/*
 * Handles messages sent to PluginService from outside by switching on msg.what. It echoes message
 * 300 back to the sender, resets the stored uid and account on 303, forwards staged read and voice
 * timing to the plugin on 305, and reinitializes app data before notifying the plugin on 306.
 * Exceptions inside the switch are logged rather than thrown. After every message, the service's
 * pendingTask is removed from its handler.
 */
package com.torbedor.iReader.out;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.APP;

/**
 * External message handler for PluginService.
 * 处理外部消息
 */
class ExternalMessageHandler extends Handler {
    final PluginService service;

    ExternalMessageHandler(PluginService service) {
        super();
        this.service = service;
    }

    @Override
    public void handleMessage(Message msg) {
        service.log("处理外部消息，msg.what:" + msg.what);
        // Replaced on every message, so a sender without replyTo gets no answer to 300.
        service.clientMessenger = msg.replyTo;
        try {
            switch (msg.what) {
                case 300:
                    if (service.clientMessenger != null) {
                        service.clientMessenger.send(Message.obtain(null, 300, 0, 0));
                    }
                    break;
                case 302:
                    break;
                case 303:
                    SharedPrefsHelper.getInstance().putString("uid", "");
                    Account.getInstance().resetAccount();
                    break;
                case 304:
                    break;
                case 305: {
                    Message extMsg = Message.obtain();
                    extMsg.what = 305;
                    Bundle extra = new Bundle();
                    ReaderPluginBridge.putReadStateToBundle(extra);
                    extMsg.setData(extra);
                    service.log("处理外部消息，阅读时长数据，bundle=" + extra);
                    // Staged data is cleared only after sendToPlugin reports success, so a failed
                    // send keeps it for the next 305.
                    if (service.sendToPlugin(extMsg)) {
                        ReaderPluginBridge.clearReadState();
                    }
                    break;
                }
                case 306: {
                    APP.initAPPData();
                    Message extMsg = Message.obtain();
                    extMsg.what = 306;
                    service.sendToPlugin(extMsg);
                    break;
                }
                default:
                    service.log("处理外部消息，" + "unknown msg");
                    break;
            }
        } catch (Exception e) {
            service.logError("处理外部消息，出错，e=" + e.getMessage());
            e.printStackTrace();
        }
        service.handler.removeCallbacks(service.pendingTask);
    }
}
