/*
 * Handles messages sent to the plugin service by a client, first storing the message's reply
 * messenger on the shared service and then acting on the message code. Code 300 replies with a 300
 * acknowledgement, 303 clears the saved uid and logs the account out, and 305 reinitialises app
 * data and tells the client it is done. Codes 302 and 304 do nothing. After every message,
 * including one whose handling throws, the service's pending task is removed from its handler.
 */
package com.torbedor.iReader.out;

import android.os.Handler;
import android.os.Message;

import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.APP;

class PluginMessageHandler extends Handler {
    final PluginService pluginService;

    PluginMessageHandler(PluginService service) {
        pluginService = service;
    }

    @Override
    public void handleMessage(Message msg) {
        pluginService.logDebug("处理外部消息，msg.what:" + msg.what);
        // This overwrites the stored messenger on every message, so a message without replyTo sets
        // it to null, and a following 300 then sends no acknowledgement.
        pluginService.clientMessenger = msg.replyTo;
        try {
            switch (msg.what) {
                case 300:
                    if (pluginService.clientMessenger != null) {
                        Message message = Message.obtain(null, 300, 0, 0);
                        pluginService.clientMessenger.send(message);
                        break;
                    }
                    break;
                case 302:
                    break;
                case 303:
                    SimplePrefHelper.getInstance().putString("uid", "");
                    Account.getInstance().logout();
                    break;
                case 304:
                    break;
                case 305:
                    APP.initAPPData();
                    Message msg0 = Message.obtain();
                    msg0.what = 305;
                    pluginService.sendToClient(msg0);
                    break;
                default:
                    pluginService.logDebug("处理外部消息，" + "unknown msg");
            }
        } catch (Exception e) {
            pluginService.logError("处理外部消息，出错，e=" + e.getMessage());
            e.printStackTrace();
        }
        // This runs after the try/catch, so the pending callback is cancelled even when handling a
        // message fails.
        pluginService.handler.removeCallbacks(pluginService.pendingTask);
    }
}
