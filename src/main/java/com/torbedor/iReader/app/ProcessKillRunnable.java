package com.torbedor.iReader.app;

import android.os.Process;

/**
 * Posted shortly after the services were stopped on exit: kills this process.
 */
final class ProcessKillRunnable implements Runnable {

    @Override
    public void run() {
        Process.killProcess(Process.myPid());
    }
}
