/*
 * Reloads the controller of the DrmCallback that posted it, after a successful DRM time check.
 */
package com.torbedor.iReader.voice.media;

class RefreshRunnable implements Runnable {
    final DrmCallback callback;

    RefreshRunnable(DrmCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        this.callback.controller.reload();
    }
}
