/*
 * Footer dialog callback that treats its tag as a function string. A what of 11 runs the string
 * through the activity's handleFunction. Any other value sends message 615 for the alipay.apk tag
 * and 603 for all other tags.
 */
package com.torbedor.iReader.online.ui;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;

class OnlineFooterListener implements IDefaultFooterListener {

    final ActivityOnlineBase activity;

    OnlineFooterListener(ActivityOnlineBase activity) {
        this.activity = activity;
    }

    @Override
    public void onEvent(int what, Object jsonTag) {
        // A null tag ends the call before the cast to String.
        if (jsonTag == null) {
            return;
        }
        final String func = (String) jsonTag;
        if (what == 11) {
            activity.handleFunction(func);
        } else {
            if (func.equals("alipay.apk")) {
                APP.sendEmptyMessage(615);
            } else {
                APP.sendEmptyMessage(603);
            }
        }
    }
}
