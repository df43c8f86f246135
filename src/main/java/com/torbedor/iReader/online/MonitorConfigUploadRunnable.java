/*
 * Loads the monitor configuration, passes it to MonitorEnv and starts a MonitorReporter tagged
 * with the account's user name. Any exception, from a missing asset to a failed start, is
 * swallowed without a report.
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

class MonitorConfigUploadRunnable implements Runnable {
    final JavascriptAction action;

    MonitorConfigUploadRunnable(JavascriptAction action) {
        this.action = action;
    }

    @Override
    public void run() {
        try {
            MonitorEnv config = new MonitorEnv();
            InputStream in = null;
            // A file at /sdcard/monitor.conf is used in place of the bundled asset
            // inner_monitor_config.txt.
            if (FILE.isExist("/sdcard/monitor.conf"))
                in = new FileInputStream("/sdcard/monitor.conf");
            else
                in = APP.getAppContext().getAssets().open("inner_monitor_config.txt");
            String jsonStr = Util.readString(in);
            // extra is a JSON object with a single key, user_id, set to the user name.
            String extra = "{\"user_id\":\"" + Account.getInstance().getUserName() + "\"}";
            config.isMonitorErrStream(jsonStr);
            MonitorReporter.create(extra).start();
        } catch (Exception e) {
        }
    }
}
