/*
 * Runs app initialization in a fixed order: environment and services first, then records the
 * current update version in preferences when it differs from the stored one, configures AacCache
 * under the work directory, and finally prepares and executes the startup task list.
 */
package com.torbedor.iReader.app;

import com.torbedor.aac.net.AacCache;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.tools.LOG;

final class StartupTask implements Runnable
{
    @Override
    public void run()
    {
        APP.initEnvironment();
        APP.initServices();
        LOG.setDebuggable(false);
        String oldVersion = SPHelper.getInstance().getString("apk_version", null);
        if (!Device.APP_UPDATE_VERSION.equalsIgnoreCase(oldVersion))
        {
            SPHelper.getInstance().setString("apk_version", Device.APP_UPDATE_VERSION);
        }
        AacCache.instance().init(new AacCache.Config.Builder().setCacheDir(PATH.getWorkDir())
                .setCacheSize(5).setCacheMode(1)
                .setPackageName(APP.getPackageName()).build());
        startup.StartupTasks.prepare();
        startup.StartupTasks.execute();
    }
}
