/*
 * Runs when the tracker's data upload ends: sends the collected log whatever result or needClear
 * say, then unregisters itself so it fires once.
 */
package app.statistic;

import app.readtime.ReadStatTracker;

class UploadFinishCallback implements ReadStatTracker.UploadListener {

	final ReadLogUploader owner;

	final ReadStatTracker callback;

	UploadFinishCallback(ReadLogUploader owner, ReadStatTracker callback) {
		this.owner = owner;
		this.callback = callback;
	}

	@Override
	public void onUploadState(boolean result, boolean needClear) {
		owner.uploadLog();
		callback.setUploadListener(null);
	}

}
