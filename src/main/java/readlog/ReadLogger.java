package readlog;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.tools.Util;

import app.readtime.ReadTimeTracker;
import logupload.LogUploadTask;

/**
 * Read-time log of a tracker: the first attach starts collecting lines, the next one sends what was
 * collected and starts over once it is sent.
 */
public class ReadLogger extends LogUploadTask {

	private StringBuffer logBuffer;

	public ReadLogger() {
		logBuffer = null;
	}

	public void attach(ReadTimeTracker tracker) {
		if (logBuffer == null) {
			if (canUpload()) {
				logBuffer = new StringBuffer();
				APP.showToast("开始记录阅读日志");
			} else {
				APP.showToast("已超过上传次数限制");
			}
		} else if (tracker != null) {
			setResultListener(new ResultListener() {
				@Override
				public void onResult(boolean success, String msg) {
					APP.showToast(msg);
					if (success) {
						logBuffer = null;
					}
				}
			});
			uploadLog();
		}
	}

	public void log(String tag, String str) {
		if (logBuffer == null) {
			return;
		}
		String time = Util.getTimeFormatStr(System.currentTimeMillis(), "HH:mm:ss SSS ");
		logBuffer.append(time).append(tag).append(str).append("\r\n");
	}

	@Override
	protected String getLogContent() {
		return logBuffer == null ? "" : logBuffer.toString();
	}

	@Override
	protected String getCheckUrl() {
		return "android.ireader.read.time.check";
	}

	@Override
	protected int getTimeoutMillis() {
		return 15000;
	}

	@Override
	protected int getMaxRetries() {
		return 3;
	}
}
