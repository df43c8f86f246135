/*
 * Runs startup setup for DNS config and monitoring and turns off debug logging. It then saves the
 * current update version under apk_version when the stored value differs or is absent.
 */
package com.torbedor.iReader.app;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.tools.LOG;

final class VersionUpdateTask implements Runnable {

    @Override
    public void run() {
        APP.initDnsConfig();
        APP.initMonitor();
        LOG.setDebuggable(false);

        String versionSpKey = "apk_version";
        String oldVersion = SPHelper.getInstance().getString(versionSpKey, null);
        if (!Device.APP_UPDATE_VERSION.equalsIgnoreCase(oldVersion)) {
            SPHelper.getInstance().setString(versionSpKey, Device.APP_UPDATE_VERSION);
        }
    }
}
