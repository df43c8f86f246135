package com.torbedor.iReader.BroadcastReceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.torbedor.iReader.DB.SPHelperTemp;

/**
 * Registered by the bookshelf for ACTION_CLOSE_SYSTEM_DIALOGS: when the user leaves with the home
 * key, the time is kept under "sp_home_key", the key the exit also writes.
 */
public class HomeKeyEventReceiver extends BroadcastReceiver {

    static final String KEY_REASON = "reason";
    static final String REASON_HOME_KEY = "homekey";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())) {
            return;
        }
        if (REASON_HOME_KEY.equals(intent.getStringExtra(KEY_REASON))) {
            SPHelperTemp.getInstance().setLong("sp_home_key", System.currentTimeMillis());
        }
    }
}
