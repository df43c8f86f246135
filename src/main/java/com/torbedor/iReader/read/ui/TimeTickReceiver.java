package com.torbedor.iReader.read.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The clock and the battery level in the information bar: each minute tick and each battery
 * change redraws the bar.
 */
class TimeTickReceiver extends BroadcastReceiver {
    final BookBrowserFragment fragment;

    TimeTickReceiver(BookBrowserFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (fragment.layoutCore != null) {
            fragment.layoutCore.onRefreshInfobar();
        }
    }
}
