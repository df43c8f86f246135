/*
 * Upload of the config zip that reports how it ended to an OnBackupRestoreListener, by way of
 * BackupEventListener.
 */
package com.torbedor.iReader.online;

import com.torbedor.net.Upload;

public class BackupTask extends Upload {

	OnBackupRestoreListener listener;

	@Override
	public void init(String filepath, String url, String postParam,
			boolean isReplace) {
		super.init(filepath, url, postParam, isReplace);
		// The event bridge is installed after super.init on every init, so each run reports
		// through it.
		setOnUploadEventListener(new BackupEventListener(this));
	}

	public void setListener(OnBackupRestoreListener listener) {
		this.listener = listener;
	}
}
