/*
 * Replays the controller's current albumId and audioId. TokenResponseListener posts it when a
 * token reply fails for an album DrmStore does not report as authorized.
 */
package com.torbedor.iReader.voice.media;

class ReloadRunnable implements Runnable {
    final TokenResponseListener parent;

    ReloadRunnable(TokenResponseListener parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        this.parent.controller.playChapter(this.parent.controller.albumId, this.parent.controller.audioId);
    }
}
