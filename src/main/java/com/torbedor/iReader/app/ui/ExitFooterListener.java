/*
 * Footer listener that ends the app through APP.onAppExit for any button type, ignoring both the
 * type and the object passed.
 */
package com.torbedor.iReader.app.ui;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;

class ExitFooterListener implements IDefaultFooterListener {
    final ActivityBase activity;


    ExitFooterListener(ActivityBase activity) {
        this.activity = activity;
    }

    @Override
    public void onEvent(int type, Object obj) {
        APP.onAppExit();
    }
}
