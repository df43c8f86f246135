/*
 * Collects timestamped log lines in memory and supplies them to the LogUploadTask base class,
 * together with a fixed check key, timeout and retry count.
 */
package app.reader.helper;

import com.torbedor.iReader.tools.Util;

import logupload.LogUploadTask;

public class ReadTimeLogger extends LogUploadTask {

    private StringBuffer logBuffer = null;

    public ReadTimeLogger() {
        super();
    }

    public void appendLog(String tag) {
        if (logBuffer == null) {
            logBuffer = new StringBuffer();
        }
        // Each entry is the current time as hours, minutes, seconds and milliseconds, then the
        // tag, then a CRLF.
        logBuffer.append(Util.getTimeFormatStr(System.currentTimeMillis(), "HH:mm:ss SSS ")).append(tag).append("\r\n");
    }


    @Override
    protected String getLogContent() {
        // Returns an empty string when appendLog was never called.
        return logBuffer == null ? "" : logBuffer.toString();
    }

    @Override
    protected String getCheckUrl() {
        return "android.ireader.read.open.finish";
    }


    @Override
    protected int getTimeoutMillis() {
        // 15 seconds.
        return 15 * 1000;
    }

    @Override
    protected int getMaxRetries() {
        return 3;
    }
}
