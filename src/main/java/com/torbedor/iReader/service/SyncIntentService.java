package com.torbedor.iReader.service;

import android.app.IntentService;
import android.content.Intent;

/**
 * Worker service for sync requests, one at a time on its own thread, stopping when none is left.
 * No job of this build sends it a request; the app only stops it on exit.
 */
public class SyncIntentService extends IntentService {

    public SyncIntentService() {
        super("SyncIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
    }
}
