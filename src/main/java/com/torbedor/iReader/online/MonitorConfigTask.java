/*
 * Sets up monitoring. It reads config text from the external monitor.conf file, or from the
 * bundled asset when that file is absent, and hands it to a MonitorEnv. It then creates and starts
 * a reporter with a JSON string holding the current user name. Any exception, such as a missing
 * asset, ends the task silently.
 */
package com.torbedor.iReader.online;

import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.Util;

import java.io.FileInputStream;
import java.io.InputStream;

import com.torbedor.monitor.MonitorEnv;

import monitor.MonitorReporter;

class MonitorConfigTask implements Runnable {

    final JavascriptAction action;

    MonitorConfigTask(JavascriptAction action) {
        this.action = action;
    }

    @Override
    public void run() {
        try {
            MonitorEnv config = new MonitorEnv();
            String configText;
            // an external config file takes precedence over the bundled one
            if (FILE.isExist("/sdcard/monitor.conf")) {
                configText = Util.readString(new FileInputStream("/sdcard/monitor.conf"));
            } else {
                InputStream input = APP.getAppContext().getAssets().open("inner_monitor_config.txt");
                configText = Util.readString(input);
            }

            // The user name is concatenated directly between quotes to form the JSON object text.
            String userInfo = "{\"user_id\":\"" + Account.getInstance().getUserName() + "\"}";
            config.monitorFileSystem(configText);
            MonitorReporter.create(userInfo).start();
        } catch (Exception e) {
            ;
        }

    }
}
