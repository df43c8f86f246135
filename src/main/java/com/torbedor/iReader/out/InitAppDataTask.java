/*
 * Runnable that calls APP.initAPPData when run, the same call message 306 makes before notifying
 * the plugin.
 */
package com.torbedor.iReader.out;

import com.torbedor.iReader.app.APP;

class InitAppDataTask implements Runnable {
    final PluginService service;

    InitAppDataTask(PluginService service) {
        this.service = service;
    }

    @Override
    public void run() {
        APP.initAPPData();
    }
}
