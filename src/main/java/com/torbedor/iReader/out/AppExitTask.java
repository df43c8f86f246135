/*
 * Runnable that calls APP.onAppExit(true) when run, keeping a reference to the service that
 * created it.
 */
package com.torbedor.iReader.out;

import com.torbedor.iReader.app.APP;

class AppExitTask implements Runnable {
    final PluginService service;

    AppExitTask(PluginService service) {
        this.service = service;
    }

    @Override
    public void run() {
        APP.onAppExit(true);
    }
}
