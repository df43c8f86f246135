/*
 * Callback pair telling how a backup or restore ended, by SyncType.
 */
package com.torbedor.iReader.online;

public interface OnBackupRestoreListener {
	
	void onSuccess(SyncType type);
	
	void onError(SyncType type);
	
}
