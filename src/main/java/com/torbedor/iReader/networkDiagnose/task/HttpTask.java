package com.torbedor.iReader.networkDiagnose.task;

import android.os.SystemClock;

import com.torbedor.iReader.networkDiagnose.item.HttpDiagnoseResult;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches a test page and hands back its body; a status other than 200 is a failure.
 */
public class HttpTask extends DiagnoseTask<HttpDiagnoseResult> {

    private static final int TIMEOUT = 10000;

    private final String mUrl;
    private volatile HttpURLConnection mConnection;

    public HttpTask(TaskListener<HttpDiagnoseResult> listener, String url) {
        super(listener);
        mUrl = url;
    }

    @Override
    protected HttpDiagnoseResult doTask(long start) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(mUrl).openConnection();
        mConnection = connection;
        try {
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setUseCaches(false);
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new Exception("http " + code);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            in.close();
            return new HttpDiagnoseResult(SystemClock.elapsedRealtime() - start, out.toString("UTF-8"));
        } finally {
            connection.disconnect();
            mConnection = null;
        }
    }

    @Override
    public void cancel() {
        super.cancel();
        HttpURLConnection connection = mConnection;
        if (connection != null) {
            connection.disconnect();
        }
    }
}
