/*
 * Runnable that asks the service to stop itself, then logs through that same service.
 */
package com.torbedor.iReader.out;

class StopServiceTask implements Runnable {
    final PluginService service;

    StopServiceTask(PluginService service) {
        this.service = service;
    }

    @Override
    public void run() {
        service.stopSelf();
        service.log("stopSelf");
    }
}
