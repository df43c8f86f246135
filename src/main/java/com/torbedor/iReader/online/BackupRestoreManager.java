/*
 * Single shared coordinator for online backup and restore of the reader's configuration. A backup
 * zips the local configuration to configZipPath and uploads it; a restore downloads into the same
 * path. The flags backingUp and restoring block a repeat until BackupRestoreResultListener clears
 * them. progressShowing tells that listener whether the progress dialog is still up and needs
 * hiding; the cancel listeners clear it.
 */
package com.torbedor.iReader.online;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.read.iReader.plugin.R;

public class BackupRestoreManager {

    private static BackupRestoreManager instance;
    private BackupTask backupTask;
    private RestoreTask restoreTask;

    /**
     * Set when a task starts and cleared only by BackupRestoreResultListener, on success or on
     * error.
     */
    boolean backingUp;
    boolean restoring;
    /**
     * Both directions use this path: a backup writes the zip here, a restore downloads to it, and
     * the result listener deletes it afterwards.
     */
    String configZipPath;

    private OnBackupRestoreListener listener;
    //记住是否已展示进度条
    boolean progressShowing;

    private BackupRestoreManager() {
        initListener();
        configZipPath = PATH.getConfigZipFile_Baidu();
    }

    private void initListener() {
        listener = new BackupRestoreResultListener(this);
    }

    /**
     * Created on first call, under the class lock.
     */
    public static synchronized BackupRestoreManager getInstance() {
        if (instance == null) {
            instance = new BackupRestoreManager();
        }
        return instance;
    }

    public void startBackup(String url) {
        if (backingUp) {
            APP.showToast(APP.getString(R.string.waiting_backup));
            return;
        }
        //先保存本地
        if (!ConfigMgr.getInstance().saveToZipFile(configZipPath)) {
            APP.showToast(APP.getString(R.string.backup_data));
            return;
        }
        backingUp = true;
        backupTask = new BackupTask();
        backupTask.init(configZipPath, url, "localSet", true);
        backupTask.setListener(listener);
        APP.showProgressDialog(APP.getString(R.string.online_back_up),
                new BackupCancelListener(this),
                backupTask.toString());
        // Set after the dialog is shown; cancelling the dialog clears it so the result listener
        // does not hide it a second time.
        progressShowing = true;
        backupTask.start();
    }

    public void startRestore(String url) {
        if (restoring) {
            APP.showToast(APP.getString(R.string.waiting_restore));
            return;
        }
        // A running backup also blocks a restore, because both would use configZipPath.
        if (backingUp) {
            APP.showToast(APP.getString(R.string.waiting_backup));
            return;
        }
        restoring = true;
        restoreTask = new RestoreTask();
        restoreTask.init(url, configZipPath, 0, true);
        restoreTask.setListener(listener);
        APP.showProgressDialog(APP.getString(R.string.online_back_restore),
                new RestoreCancelListener(this),
                restoreTask.toString());
        progressShowing = true;
        restoreTask.start();
    }

}
