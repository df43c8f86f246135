/*
 * Handles the result of the DRM time check. On success, the returned time is set in both native
 * modules and the controller is reloaded through a posted RefreshRunnable; on failure, the aac
 * module gets the device clock in whole seconds instead.
 */
package com.torbedor.iReader.voice.media;

import com.torbedor.iReader.JNI.aac;
import com.torbedor.iReader.JNI.core;

class DrmCallback implements com.torbedor.iReader.core.drm.DrmCallback {
    final VoicePlayController controller;

    DrmCallback(VoicePlayController controller) {
        this.controller = controller;
    }

    @Override
    public void onSuccess(String time) {
        core.setMemTime(time);
        aac.setMemTime(time);
        this.controller.mainHandler.post(new RefreshRunnable(this));
    }

    @Override
    public void onFailure(String time) {
        aac.setPhoneCurtTime(System.currentTimeMillis() / 1000);
    }
}
