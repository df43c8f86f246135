package com.torbedor.iReader.networkDiagnose.errorUpload;

import android.util.Log;

import com.torbedor.iReader.Platform.Collection.CollectionHttpChannel;
import com.torbedor.iReader.Platform.Collection.CollectionUtil;
import com.torbedor.iReader.app.URL;

import org.json.JSONObject;

import java.nio.charset.Charset;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends network error records to the log agent, one at a time on a background thread, under the
 * topic the caller names. A failed send is only logged.
 */
public class NetworkErrorUploader {

    private static final String TAG = "NetworkErrorUploader";

    private static volatile NetworkErrorUploader sInstance;

    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();

    private NetworkErrorUploader() {
    }

    public static NetworkErrorUploader getInstance() {
        if (sInstance == null) {
            synchronized (NetworkErrorUploader.class) {
                if (sInstance == null) {
                    sInstance = new NetworkErrorUploader();
                }
            }
        }
        return sInstance;
    }

    public void upload(final JSONObject data, final String topic) {
        if (data == null) {
            return;
        }
        final byte[] body = data.toString().getBytes(Charset.forName("UTF-8"));
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                String answer = new CollectionHttpChannel().postUrlString(topic, URL.URL_LOG_AGENT, body);
                if (answer == null) {
                    Log.w(TAG, "upload failed: " + topic);
                }
            }
        });
    }

    /**
     * A failed upload of the monitor logs: the url it went to, the error and the HTTP code (0 when
     * no answer came).
     */
    public void postMonitorNetError(String url, Exception e, int code) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("url", url == null ? "" : url);
            obj.put("code", code);
            obj.put("exception", e == null ? "" : e.toString());
            upload(obj, CollectionUtil.CONFIG_TOPIC_CONNECT_ERR_LOG);
        } catch (Exception ex) {
            Log.w(TAG, "postMonitorNetError", ex);
        }
    }
}
