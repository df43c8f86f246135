/*
 * Passes time to the native core after a DRM time request. On failure it uses the device clock in
 * seconds. On success it stores the server string and hands the core's timestamp to Util.
 */
package com.torbedor.iReader.app;

import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.core.drm.DrmCallback;
import com.torbedor.iReader.tools.Util;

final class DrmTimeCallback implements DrmCallback {
    @Override
    public void onFailure(String str) {
        core.setPhoneCurtTime(System.currentTimeMillis() / 1000);
    }

    @Override
    public void onSuccess(String str) {
        core.setMemTime(str);
        Util.setServerTime(core.getTimeStamp());
    }
}
