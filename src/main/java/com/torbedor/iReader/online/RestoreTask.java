/*
 * Download of the backed-up config zip that unpacks it into the shared preferences directory when
 * done. init adds URL parameters and keeps the local path. onFinish unzips the file; on success it
 * deletes the zip, reports a RESTORE success and sends message 621. A failed unzip or a failed
 * download reports a RESTORE error.
 */
package com.torbedor.iReader.online;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.UnzipUtil;

import com.torbedor.iReader.core.download.Download;

public class RestoreTask extends Download {
    private OnBackupRestoreListener listener;
    private String localPath;

    @Override
    public void init(String url, String localPath, int mode, boolean isReplace) {

        String mUrl = "";

        // The request url is the given url with appendURLParam's parameters added.
        mUrl += URL.appendURLParam(url);

        // Kept so that onFinish knows which file to unzip.
        this.localPath = localPath;
        super.init(mUrl, localPath, mode, isReplace);
    }

    @Override
    protected void onError() {
        super.onError();
        if (listener != null) {
            listener.onError(SyncType.RESTORE);
        }
    }

    @Override
    protected void onFinish() {
        super.onFinish();
        UnzipUtil unzipUtil = new UnzipUtil();
        // The downloaded zip is unpacked into PATH.getSharePrefsDir().
        boolean isUnzip = unzipUtil.unzip(this.localPath,
                PATH.getSharePrefsDir(), true);
        if (isUnzip) {
            // The zip is deleted before the listener runs, and the result listener then deletes
            // the same path again.
            FILE.delete(this.localPath);
            if(listener != null){
                listener.onSuccess(SyncType.RESTORE);
            }
            // Message 621 is sent after the listener call, whether or not a listener is set.
            APP.sendEmptyMessage(621);
        } else {
            if (listener != null) {
                listener.onError(SyncType.RESTORE);
            }
        }

    }

    public void setListener(OnBackupRestoreListener listener) {
        this.listener = listener;
    }
}
