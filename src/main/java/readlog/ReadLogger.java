package readlog;

import app.readtime.ReadTimeTracker;
import app.statistic.ReadLogUploader;

/**
 * Read-time log of a tracker, kept as ReadLogUploader keeps the statistics log: the first attach
 * starts collecting lines, the next one sends what was collected and starts over once it is sent.
 */
public class ReadLogger extends ReadLogUploader {

	public void attach(ReadTimeTracker tracker) {
		if (!isLogging()) {
			upload(null);
		} else if (tracker != null) {
			uploadCollected();
		}
	}

	public void log(String tag, String str) {
		appendLog(tag, str);
	}

	@Override
	protected String getCheckUrl() {
		return "android.ireader.read.time.check";
	}
}
