package com.torbedor.iReader.uploadicon;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.widget.AdapterView;

import com.torbedor.iReader.Permission.PermissionUtils;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.ui.view.widget.dialog.OnZYItemClickListener;
import com.torbedor.iReader.ui.view.widget.dialog.ZYDialog;
import com.torbedor.iReader.ui.view.widget.dialog.helper.ListDialogHelper;
import com.torbedor.read.iReader.plugin.R;

import java.util.Map;

/**
 * Picture upload of the web pages: the address the picture goes to, and the dialog that picks it.
 */
public class UploadIconUtil {

    /** Where the picked picture is uploaded; empty when the picture is only handed back. */
    public static String mUploadUrl;

    /**
     * Keeps the upload address and asks where the picture comes from: the camera (request 186,
     * once the camera is allowed) or the album screen (request 187).
     */
    public static void showDialog(final Activity activity, String uploadUrl) {
        if (activity == null) {
            return;
        }
        mUploadUrl = uploadUrl;
        Map<Integer, String> map = new ArrayMap<Integer, String>();
        map.put(1, APP.getString(R.string.upload_icon_take_photo));
        map.put(2, APP.getString(R.string.upload_icon_take_local));
        final ListDialogHelper helper = new ListDialogHelper(activity, map);
        helper.buildDialogSys(activity, new OnZYItemClickListener() {
            @Override
            public void onItemClick(ZYDialog dialog, AdapterView<?> parent, View view, int position, long id) {
                helper.updateView(position);
                if (id == 1) {
                    PermissionUtils.checkCameraPermissionIfNotRequest(new Runnable() {
                        @Override
                        public void run() {
                            activity.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), 186);
                        }
                    });
                } else if (id == 2) {
                    activity.startActivityForResult(new Intent(activity, ActivityUploadIcon.class), 187);
                }
            }
        }).show();
    }
}
