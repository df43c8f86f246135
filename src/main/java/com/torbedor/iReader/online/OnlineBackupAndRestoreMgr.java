/*
 * Keeps one shared manager that backs up the reader's settings to a remote URL and restores them
 * from one, using a single temporary zip path for both. For a backup, ConfigMgr first writes the
 * settings into that zip, and a BackupTask then uploads it. For a restore, a RestoreTask downloads
 * into the same path. Both tasks report to one shared listener, which clears the matching busy
 * flag, shows a toast, deletes the zip and hides the progress dialog if the user has not cancelled
 * it. A backup that is still running blocks both a new backup and a restore.
 */
package com.torbedor.iReader.online;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.tools.FILE;

public class OnlineBackupAndRestoreMgr {

    /**
     * Handles both task types; the SyncType argument picks which busy flag to clear and which
     * message to show.
     */
    private OnBackupRestoreListener   mListener;
    private static OnlineBackupAndRestoreMgr mMgr;
    /**
     * Cleared by the dialog's cancel callback, so a later completion does not try to hide a dialog
     * that has already been dismissed.
     */
    private boolean                          mDlgShowing;
    /**
     * Set just before a task starts and cleared only in the listener callbacks, so a task that
     * never reports back keeps blocking new requests.
     */
    private boolean                          mBackuping;
    private boolean                          mRestoring;
    /**
     * The same path is the upload source for a backup and the download target for a restore.
     */
    private String                           mConfigPath;
    private BackupTask                 mBackuper;
    private RestoreTask              mRestorer;

    private OnlineBackupAndRestoreMgr() {
        initListener();
        mConfigPath = PATH.getConfigZipFile_Baidu();
    }

    private void initListener() {
        mListener = new OnBackupRestoreListener() {

            @Override
            public void onSuccess(SyncType type) {
                switch (type) {
                    case BACKUP:
                        mBackuping = false;
                        APP.showToast(APP.getString(R.string.backup_success));
                        // The zip is temporary, so it is deleted whether the task succeeds or
                        // fails.
                        FILE.delete(mConfigPath);
                        break;

                    case RESTORE:
                        mRestoring = false;
                        APP.showToast(APP.getString(R.string.restore_success));
                        FILE.delete(mConfigPath);
                        break;

                    default:
                        break;
                }
                if (mDlgShowing) {
                    APP.hideProgressDialog();
                }
            }

            @Override
            public void onError(SyncType type) {
                switch (type) {
                    case BACKUP:
                        mBackuping = false;
                        APP.showToast(APP.getString(R.string.backup_error));
                        FILE.delete(mConfigPath);
                        break;

                    case RESTORE:
                        mRestoring = false;
                        APP.showToast(APP.getString(R.string.restore_error));
                        FILE.delete(mConfigPath);
                        break;

                    default:
                        break;
                }
                if (mDlgShowing) {
                    APP.hideProgressDialog();
                }
            }
        };
    }

    /**
     * Created lazily on first call without any locking.
     */
    public static OnlineBackupAndRestoreMgr getInstance() {
        if (mMgr == null) {
            mMgr = new OnlineBackupAndRestoreMgr();
        }
        return mMgr;
    }

    public void backUpTo(String url) {
        if (mBackuping) {
            APP.showToast(APP.getString(R.string.waiting_backup));
            return;
        }
        // The task uploads this file, so it must be written first; on failure mBackuping stays
        // false and the user can retry.
        boolean ret = ConfigMgr.getInstance().saveToZipFile(mConfigPath);
        if (!ret) {
            APP.showToast(APP.getString(R.string.backup_data));
            return;
        }
        mBackuping = true;
        mBackuper = new BackupTask();
        mBackuper.init(mConfigPath, url, "localSet", true);
        mBackuper.setListener(mListener);
        APP.showProgressDialog(APP.getString(R.string.online_back_up), new APP.OnDialogEventListener() {

            @Override
            public void onCancel(Object param) {
                mDlgShowing = false;
            }

        }, mBackuper.toString());
        // Set before start() so that a completion callback sees the dialog as showing and hides
        // it.
        mDlgShowing = true;
        mBackuper.start();
    }

    public void restoreFrom(String url) {
        if (mRestoring) {
            APP.showToast(APP.getString(R.string.waiting_restore));
            return;
        }
        // A restore is refused while a backup runs, because both use mConfigPath.
        if (mBackuping) {
            APP.showToast(APP.getString(R.string.waiting_backup));
            return;
        }
        mRestoring = true;
        mRestorer = new RestoreTask();
        // Arguments are in the reverse order of the backup: the URL is the source and mConfigPath
        // is the destination.
        mRestorer.init(url, mConfigPath, 0, true);
        mRestorer.setListener(mListener);
        APP.showProgressDialog(APP.getString(R.string.online_back_restore), new APP.OnDialogEventListener() {

            @Override
            public void onCancel(Object param) {
                mDlgShowing = false;
            }

        }, mRestorer.toString());
        mDlgShowing = true;
        mRestorer.start();
    }
}
