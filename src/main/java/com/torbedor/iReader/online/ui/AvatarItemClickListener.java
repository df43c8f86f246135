/*
 * Handles choices from the avatar list dialog. It first tells the dialog helper which position was
 * picked. The item id then selects one of three actions: the photo picker behind a camera
 * permission check, the ActivityUploadIcon screen, or a dynamic page for avatar frames.
 */
package com.torbedor.iReader.online.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.dync.DyncEnterManager;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.widget.dialog.OnZYItemClickListener;
import com.torbedor.iReader.ui.view.widget.dialog.ZYDialog;
import com.torbedor.iReader.uploadicon.ActivityUploadIcon;

import com.torbedor.iReader.Permission.PermissionUtils;

class AvatarItemClickListener implements OnZYItemClickListener {

    final ActivityOnlineBase activity;
    final int type;

    AvatarItemClickListener(ActivityOnlineBase activity, int type) {
        this.activity = activity;
        this.type = type;
    }

    @Override
    public void onItemClick(ZYDialog dialog, AdapterView<?> parent, View view, int _position, long id) {
        activity.mListDialogHelper.updateView(_position);
        // The switch uses the item id, not the list position, so the order of the entries does not
        // decide the action.
        switch ((int) id) {
            case 1:
                String from = "";
                if (type == 1) {
                    from = "";
                } else if (type == 2) {
                    from = "";
                }
                // The permission check is handed PhotoIntentRunnable, which opens the photo picker
                // with request code 186.
                PermissionUtils.checkCameraPermissionIfNotRequest(from, new PhotoIntentRunnable(this));
                break;
            case 2:
                Intent intent = new Intent(activity, ActivityUploadIcon.class);
                // Request code 187 differs from the 186 used for the photo picker, so the two
                // results can be told apart.
                activity.startActivityForResult(intent, 187);
                break;
            case 3:
                Bundle mBundle = new Bundle();
                mBundle.putBoolean("hideRightIcon", true);
                DyncEnterManager.startActivityOrFragment(activity, Util.pinUrlParam(URL.appendURLParamNoSign(URL.URL_AVATAR_FRAME_INDEX), ""), null);
                break;
            default:
                break;
        }
    }
}
