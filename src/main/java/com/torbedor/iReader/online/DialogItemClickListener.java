/*
 * Handles a tap in the photo dialog. The tapped position only refreshes the dialog's view through
 * the helper's dialogHelper, and the row id chooses what to start. When the helper has no
 * activity, nothing is launched.
 */
package com.torbedor.iReader.online;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.torbedor.iReader.Permission.PermissionUtils;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.dync.DyncEnterManager;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.widget.dialog.OnZYItemClickListener;
import com.torbedor.iReader.ui.view.widget.dialog.ZYDialog;
import com.torbedor.iReader.uploadicon.ActivityUploadIcon;
import com.torbedor.iReader.uploadicon.UploadIconUtil;

/**
 * The photo dialog of a page (OnlineHelper.showPhotoDialog): the row's id 1 takes a photo
 * (request 186), 2 opens the album screen (request 187), 3 the avatar frame page. The helper's
 * onActivityResult carries the picture on to the edit screen and the upload.
 */
class DialogItemClickListener implements OnZYItemClickListener {
    final OnlineHelper helper;

    DialogItemClickListener(OnlineHelper helper) {
        this.helper = helper;
    }

    @Override
    public void onItemClick(ZYDialog dialog, AdapterView<?> arg0, View arg1, int position, long arg3) {
        // updateView runs before the activity check, so the dialog still updates even when the tap
        // leads nowhere.
        helper.dialogHelper.updateView(position);
        final Activity activity = helper.getActivity();
        if (activity == null) {
            return;
        }
        // The row id (arg3), not the position, selects the action; ids other than 1, 2 and 3 do
        // nothing.
        switch ((int) arg3) {
            case 1:
                // The camera intent is started from the Runnable given to PermissionUtils, not
                // directly here.
                PermissionUtils.checkCameraPermissionIfNotRequest(new Runnable() {
                    @Override
                    public void run() {
                        // mPhotoAsked is set just before the photo intent is started.
                        UploadIconUtil.mPhotoAsked = true;
                        activity.startActivityForResult(UploadIconUtil.getPhotoIntent(), 186);
                    }
                });
                break;
            case 2:
                activity.startActivityForResult(new Intent(activity, ActivityUploadIcon.class), 187);
                break;
            case 3:
                // The avatar frame url gets unsigned parameters and then pinUrlParam with an empty
                // string, and it is opened with no bundle.
                DyncEnterManager.startActivityOrFragment(activity, Util.pinUrlParam(URL.appendURLParamNoSign(URL.URL_AVATAR_FRAME_INDEX), ""), null);
                break;
            default:
                break;
        }
    }
}
