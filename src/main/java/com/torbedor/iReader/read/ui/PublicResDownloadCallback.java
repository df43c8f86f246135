/*
 * Finishes a public-resource download for the book fragment. On success, it renames the downloaded
 * file to a versioned resource name, then either reports the book opened or tells layoutCore the
 * chapter download ended. Without freeReadAllowed, a failure ends the reader with an error report.
 * With it, a failure only stops auto-scroll and reports the failed download to layoutCore.
 */
package com.torbedor.iReader.read.ui;

import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.Util;
import resource.ResourceType;
import task.DownloadCallback;
import task.DownloadTask;

class PublicResDownloadCallback implements DownloadCallback {
    @Override
    public void onTaskFinish(DownloadTask task, boolean result, Object message) {
        APP.hideProgressDialog();
        boolean success = result;
        String last = "";
        String path = "";
        if (result) {
            // An optional resource whose file is absent counts as not needed, and opening proceeds
            // without the rename.
            if (!fragment.freeReadAllowed && !FILE.isExist(resourcePath) && ResourceType.isOptional(resourceType)) {
                fragment.onBookOpenSuccess();
                return;
            }
            int version = core.getSerialEpubPubResVersion(resourcePath);
            last = PATH.getSerializedEpubResPathName(resourceType, version);
            // This result is captured before the rename and is used only in the error text below.
            path = fragment.checkResourcePath(resourcePath, last, true);
            success = FILE.rename(resourcePath, last);
            // A failed rename still counts as success when the target name already exists.
            if (!success) {
                success = FILE.isExist(last);
            }
            if (success) {
                if (!fragment.freeReadAllowed) {
                    fragment.onBookOpenSuccess();
                } else {
                    fragment.layoutCore.notifyDownLoadChapFinish(true);
                }
            }
        }
        if (!success) {
            if (!fragment.freeReadAllowed) {
                StringBuilder error = new StringBuilder();
                error.append("on case MSG.MSG_JNI_NEED_DOWN_PUBLIC_RES").append(" -- ");
                error.append("taskFinish=").append(result);
                // For a failed download, the message object is logged. For a failed rename, the
                // write test, the earlier path check and a second check with false are logged
                // instead.
                if (!result) {
                    error.append(" ; ").append("data=").append(null == message ? "null" : message.toString());
                } else {
                    error.append(" ； ").append(Util.testWriteFile());
                    error.append(" ； ").append(path);
                    error.append(" ； ").append(fragment.checkResourcePath(resourcePath, last, false));
                }
                error.append("::");
                fragment.exit(9, null, error.toString());
                fragment.hostActivity.reportError("MSG_JNI_NEED_DOWN_PUBLIC_RES, " + error.toString());
                fragment.finish();
            } else {
                // Example: result false with freeReadAllowed set leaves success false and lands
                // here, stopping auto-scroll and reporting false.
                fragment.layoutCore.onStopAutoScroll();
                fragment.layoutCore.notifyDownLoadChapFinish(false);
            }
        }
    }

    PublicResDownloadCallback(BookBrowserFragment fragment, String resourcePath, int resourceType) {
        this.fragment = fragment;
        this.resourcePath = resourcePath;
        this.resourceType = resourceType;
    }

    final BookBrowserFragment fragment;
    final String resourcePath;
    final int resourceType;
}
