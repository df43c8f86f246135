package com.torbedor.iReader.app.ui;

import android.content.Intent;

import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;

/**
 * Footer listener that opens the system wireless settings screen from the activity, only for type
 * 11; any other type does nothing.
 */
class WirelessSettingsFooterListener implements IDefaultFooterListener {
    final ActivityBase activity;


    WirelessSettingsFooterListener(ActivityBase activity) {
        this.activity = activity;
    }

    @Override
    public void onEvent(int type, Object obj) {
        if (11 == type) {
            // The action string is the one Settings.ACTION_WIRELESS_SETTINGS holds.
            Intent intent = new Intent("android.settings.WIRELESS_SETTINGS");
            activity.startActivity(intent);
        }
    }
}
