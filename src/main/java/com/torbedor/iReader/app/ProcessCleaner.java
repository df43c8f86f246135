/*
 * Sends a kill signal to every other running process that shares this app's uid and whose name
 * starts with its package name. The current process is skipped. Any error is printed and ignored.
 */
package com.torbedor.iReader.app;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

import java.util.List;

/**
 * Ends the other processes of this app (the ones its services ran in), leaving the calling
 * process alone.
 */
final class ProcessCleaner {

    private ProcessCleaner() {
    }

    static void clear(Context context) {
        if (context == null) {
            return;
        }
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
            // getRunningAppProcesses can return null; then there is nothing to kill.
            if (processes == null) {
                return;
            }
            int myPid = Process.myPid();
            int myUid = Process.myUid();
            String packageName = context.getPackageName();
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                // Three checks pick the targets: a pid other than this one, the same uid, and a
                // process name that begins with the package name (e.g. "pkg:remote").
                if (info.pid != myPid && info.uid == myUid && info.processName != null
                        && info.processName.startsWith(packageName)) {
                    Process.killProcess(info.pid);
                }
            }
        } catch (Throwable e) {
            // Lookup or kill failures are printed only; clear never throws to its caller.
            e.printStackTrace();
        }
    }
}
