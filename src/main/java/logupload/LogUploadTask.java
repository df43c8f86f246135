/*
 * Uploads a log that a subclass supplies to the log agent URL, tagged with a "topic" header. It
 * runs on a new thread with the subclass's timeouts and retry count, then reports success and a
 * message to an optional listener on the main thread. Each successful upload raises a per-topic,
 * per-day counter in SPHelperTemp, and canUpload compares that counter with the daily limit.
 */
package logupload;

import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.tools.DATE;

import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Sends a collected log to the log agent under the topic getCheckUrl() names, trying again up to
 * getMaxRetries() times, and reports the outcome on the main thread. A topic may be sent at most
 * MAX_UPLOADS_PER_DAY times a day.
 */
public abstract class LogUploadTask {

    public interface ResultListener {
        void onResult(boolean success, String msg);
    }

    private static final int MAX_UPLOADS_PER_DAY = 5;
    private static final MediaType TEXT = MediaType.parse("text/plain; charset=utf-8");

    private ResultListener mResultListener;

    protected abstract String getLogContent();

    /** The topic the log is filed under. */
    protected abstract String getCheckUrl();

    protected abstract int getTimeoutMillis();

    protected abstract int getMaxRetries();

    public void setResultListener(ResultListener listener) {
        mResultListener = listener;
    }

    /**
     * Because the key includes the topic and today's date, the count starts again at 0 each day
     * and is kept apart for each topic.
     */
    private String countKey() {
        return "log_upload_count_" + getCheckUrl() + "_" + DATE.getDateYMD();
    }

    public boolean canUpload() {
        // uploadLog does not call this, so callers must check it first to keep to the limit.
        return SPHelperTemp.getInstance().getInt(countKey(), 0) < MAX_UPLOADS_PER_DAY;
    }

    public void uploadLog() {
        // The content and topic are read on the calling thread before the worker starts.
        final String content = getLogContent();
        final String topic = getCheckUrl();
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean success = false;
                String msg = "";
                OkHttpClient client = new OkHttpClient.Builder()
                        .connectTimeout(getTimeoutMillis(), TimeUnit.MILLISECONDS)
                        .readTimeout(getTimeoutMillis(), TimeUnit.MILLISECONDS)
                        .build();
                // The loop makes up to getMaxRetries()+1 attempts and stops at the first success.
                // With 2 retries it posts at most three times, and msg holds the last attempt's
                // outcome.
                for (int i = 0; i <= getMaxRetries() && !success; i++) {
                    Request request = new Request.Builder().url(URL.URL_LOG_AGENT).header("topic", topic)
                            .post(RequestBody.create(TEXT, content == null ? "" : content)).build();
                    // try-with-resources closes each response, including one that was not
                    // successful.
                    try (Response response = client.newCall(request).execute()) {
                        success = response.isSuccessful();
                        msg = success ? "上传成功" : "上传失败: HTTP " + response.code();
                    } catch (Exception e) {
                        msg = "上传失败: " + e.getMessage();
                    }
                }
                // Only a successful upload counts toward the daily limit.
                if (success) {
                    SPHelperTemp sp = SPHelperTemp.getInstance();
                    sp.setInt(countKey(), sp.getInt(countKey(), 0) + 1);
                }
                final boolean result = success;
                final String text = msg;
                // mResultListener is read when the main-thread task runs, so a listener set during
                // the upload is still called.
                IreaderApplication.getInstance().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mResultListener != null) {
                            mResultListener.onResult(result, text);
                        }
                    }
                });
            }
        }, "LogUpload").start();
    }
}
