/*
 * Reacts to a dialog footer by logging a usPe_popup_click event through BEvent with tg and pos
 * entries, and on the confirm type first calling PermissionUtils.manageWriteSetting.
 */
package com.torbedor.iReader.app.ui;

import android.support.v4.util.ArrayMap;

import com.torbedor.iReader.Permission.PermissionUtils;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;


class FooterEventTracker implements IDefaultFooterListener {
    final ActivityBase activity;


    FooterEventTracker(ActivityBase activity) {
        this.activity = activity;
    }

    @Override
    public void onEvent(int type, Object obj) {
        // Type 11 is treated as confirm: it calls PermissionUtils.manageWriteSetting and logs tg=1. Type 1 and
        // every other type log tg=0. pos is always 8.
        if (type == 1) {
            // A fresh map is built in each branch. The type 1 branch and the final else send
            // identical events, so type 1 needs no special handling beyond what else does.
            ArrayMap<String, String> map = new ArrayMap<>();
            map.put("tg", "0");
            map.put("pos", "8");
            BEvent.event("usPe_popup_click", map);
        } else if (type == 11) {
            // Called before the event is built, so if it throws, no tg=1 event is logged.
            PermissionUtils.manageWriteSetting();
            ArrayMap<String, String> map = new ArrayMap<>();
            map.put("tg", "1");
            map.put("pos", "8");
            BEvent.event("usPe_popup_click", map);
        } else {
            ArrayMap<String, String> map = new ArrayMap<>();
            map.put("tg", "0");
            map.put("pos", "8");
            BEvent.event("usPe_popup_click", map);
        }
    }
}
