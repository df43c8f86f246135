/*
 * Handles the log send result: hides the progress dialog, shows the message, and on success clears
 * the owner's buffer so collecting stops.
 */
package app.statistic;

import com.torbedor.iReader.app.APP;

import logupload.LogUploadTask;

class UploadCallback implements LogUploadTask.ResultListener {

	final ReadLogUploader owner;

	UploadCallback(ReadLogUploader owner) {
		this.owner = owner;
	}

	@Override
	public void onResult(boolean success, String msg) {
		APP.hideProgressDialog();
		APP.showToast(msg);
		if (success) {
			owner.logBuffer = null;
		}
	}

}
