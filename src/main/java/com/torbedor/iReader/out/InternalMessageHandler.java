/*
 * Handler for messages posted within the service. It logs each msg.what through the service, but
 * its switch has only a default branch, so no message triggers further work. Any exception is
 * logged as an error.
 */
package com.torbedor.iReader.out;

import android.os.Handler;
import android.os.Message;

/**
 * Internal message handler for PluginService.
 * 处理内部消息
 */
class InternalMessageHandler extends Handler {
    final PluginService service;

    InternalMessageHandler(PluginService service) {
        super();
        this.service = service;
    }

    @Override
    public void handleMessage(Message msg) {
        service.log("处理内部消息，msg.what:" + msg.what);
        try {
            switch (msg.what) {
                default:
                    break;
            }
        } catch (Exception e) {
            service.logError("处理内部消息，出错，e=" + e.getMessage());
        }
    }
}
