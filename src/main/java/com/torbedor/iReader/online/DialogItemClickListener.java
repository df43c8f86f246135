package com.torbedor.iReader.online;

import android.view.View;
import android.widget.AdapterView;

import com.torbedor.iReader.ui.view.widget.dialog.OnZYItemClickListener;
import com.torbedor.iReader.ui.view.widget.dialog.ZYDialog;

/**
 * Passes the clicked row position to the helper's dialog helper. The other click arguments are
 * ignored.
 */
class DialogItemClickListener implements OnZYItemClickListener {
    final OnlineHelper helper;

    DialogItemClickListener(OnlineHelper helper) {
        this.helper = helper;
    }

    @Override
    public void onItemClick(ZYDialog dialog, AdapterView<?> arg0, View arg1, int position, long arg3) {
        helper.dialogHelper.updateView(position);
    }
}
