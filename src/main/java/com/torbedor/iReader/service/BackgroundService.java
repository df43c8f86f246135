package com.torbedor.iReader.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Started with the app's background work (ServiceLauncher) and stopped when the app exits: while
 * it runs, the process counts as one with a running service, so downloads and uploads that go on
 * after the screens are closed are not the first to be ended by the system.
 */
public class BackgroundService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
