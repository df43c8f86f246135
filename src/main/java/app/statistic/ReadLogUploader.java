/*
 * Collects reading-statistics diagnostic lines in a buffer and sends them through LogUploadTask.
 * The first upload call, if canUpload allows, starts collecting and logs whether the readtime and
 * readcount tables exist, their stored creation flags and creation errors. A later call uploads
 * the tracker's statistics first; UploadFinishCallback then sends the log, and UploadCallback
 * clears the buffer on success so the next call starts collecting again.
 */
package app.statistic;

import android.view.View;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.tools.Util;
import com.torbedor.read.iReader.plugin.R;

import logupload.LogUploadTask;
import app.readcount.ReadCountDao;
import app.readcount.ReadTimeDao;
import app.readtime.ReadStatTracker;

public class ReadLogUploader extends LogUploadTask {

	/**
	 * Time of the last press on any attached view, written by UserTouchListener and shared by
	 * every listener.
	 */
	static long lastTouchTime;

	public static void attachTouchListener(View view, ReadStatTracker callback) {
		if (view == null) {
			return;
		}
		// setOnTouchListener replaces any listener already on the view.
		view.setOnTouchListener(new UserTouchListener(callback));
	}

	/**
	 * null means not collecting; package-visible so UploadCallback can reset it after a successful
	 * send.
	 */
	StringBuffer logBuffer;

	public ReadLogUploader() {
		logBuffer = null;
	}

	public void upload(ReadStatTracker callback) {
		if (logBuffer == null) {
			// This first call only starts collecting and sends nothing.
			if (canUpload()) {
				logBuffer = new StringBuffer();
				APP.showToast("开始记录阅读日志");
				boolean exTable = DBAdapter.getInstance().isTBExist(ReadTimeDao.getInstance().getTableName());
				boolean isSPHpercreate = SPHelperTemp.getInstance().getBoolean("is_create_read_time", false);
				// appendLog records this only because logBuffer was just created.
				appendLog("", "isExistTable=" + exTable + ", isSpCreate=" + isSPHpercreate);
				if (!exTable) {
					appendLog("", "" + ReadTimeDao.getInstance().mStrCreateTableError);
				}
				
				exTable = DBAdapter.getInstance().isTBExist(ReadCountDao.getInstance().getTableName());
				isSPHpercreate = SPHelperTemp.getInstance().getBoolean("is_create_read_count", false);
				appendLog("", "isExistTable=" + exTable + ", isSpCreate=" + isSPHpercreate);
				if (!exTable) {
					appendLog("", "" + ReadCountDao.getInstance().mStrCreateTableError);
				}
			} else {
				APP.showToast("已超过上传次数限制");
			}
		} else {
			if (callback != null) {
				APP.showProgressDialog(APP.getString(R.string.upload_icon_msg_wait), null);
				// Both listeners are set before uploadData starts, so the end of the data upload
				// triggers the log send and its result hides the dialog.
				setResultListener(new UploadCallback(this));
				callback.setUploadListener(new UploadFinishCallback(this, callback));
				callback.uploadData(false);
			}
		}
	}

	/** Whether lines are being collected: the first upload call started it. */
	public boolean isLogging() {
		return logBuffer != null;
	}

	/** Sends what was collected; once it is sent, collecting starts over. */
	public void uploadCollected() {
		APP.showProgressDialog(APP.getString(R.string.upload_icon_msg_wait), null);
		setResultListener(new UploadCallback(this));
		uploadLog();
	}

	public void appendLog(String from, String log) {
		if (logBuffer == null) {
			return;
		}
		// Each line is time, source tag, text and CRLF; lines arriving while not collecting are
		// dropped.
		String time = Util.getTimeFormatStr(System.currentTimeMillis(), "");
		logBuffer.append(time).append(from).append("").append(log).append("\r\n");
	}

	@Override
	protected String getLogContent() {
		if (logBuffer == null) {
			return "";
		}
		return logBuffer.toString();
	}

	@Override
	protected String getCheckUrl() {
		return "android.ireader.read.statistic.check";
	}
	
	@Override
	protected int getTimeoutMillis() {
		// 15 seconds.
		return 15000;
	}

	@Override
	protected int getMaxRetries() {
		return 3;
	}

}
