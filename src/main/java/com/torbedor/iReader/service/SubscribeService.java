package com.torbedor.iReader.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Started with the app's background work (ServiceLauncher) for the subscribed books' updates and
 * stopped when the app exits; like BackgroundService it keeps the process a service process while
 * that work runs.
 */
public class SubscribeService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
