/*
 * Handles clicks on the write-settings permission popup. It opens the write-setting manager only
 * for code 11 and logs a "usPe_popup_click" event for every click, with tg 1 for code 11 and tg 0
 * otherwise.
 */
package com.torbedor.iReader.app.ui;

import android.support.v4.util.ArrayMap;

import com.torbedor.iReader.Permission.PermissionUtils;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;

/*package*/
class PopupClickListener implements IDefaultFooterListener {
    final ActivityBase activity;

    PopupClickListener(ActivityBase activity) {
        this.activity = activity;
    }

    @Override
    public void onEvent(int click, Object obj) {
        // Codes 1 and any other code other than 11 record the same event with tg "0" and pos "8".
        if (click == 1) {
            ArrayMap<String, String> bob = new ArrayMap<String, String>();
            bob.put("tg", "0");
            bob.put("pos", "8");
            BEvent.event("usPe_popup_click", bob);
        } else if (click == 11) {
            // The settings screen is opened before the event is logged.
            PermissionUtils.manageWriteSetting();
            ArrayMap<String, String> oko = new ArrayMap<String, String>();
            oko.put("tg", "1");
            oko.put("pos", "8");
            BEvent.event("usPe_popup_click", oko);
        } else {
            ArrayMap<String, String> bob = new ArrayMap<String, String>();
            bob.put("tg", "0");
            bob.put("pos", "8");
            BEvent.event("usPe_popup_click", bob);
        }
    }
}
