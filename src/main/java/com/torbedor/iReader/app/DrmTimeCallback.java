package com.torbedor.iReader.app;

import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.core.drm.DrmCallback;
import com.torbedor.iReader.tools.Util;

final class DrmTimeCallback implements DrmCallback {
    @Override
    public void onLocalTimeSync(String str) {
        core.setPhoneCurtTime(System.currentTimeMillis() / 1000);
    }

    @Override
    public void onServerTimeSync(String str) {
        core.setMemTime(str);
        Util.setServerTime(core.getTimeStamp());
    }
}
