/*
 * Wraps one blocking OkHttp request per instance. The caller picks GET or POST in the constructor,
 * sets form params or a ready body, then calls performRequest, which returns the status code with
 * the whole answer as bytes. All instances share one lazily built client with a 15-second connect
 * timeout and a 30-second read timeout.
 */
package com.torbedor.iReader.Platform.Collection.behavior.repair;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Blocking HTTP request for the collection uploads: the form fields, or a ready body (gzipped when
 * setSupportGzip is on), go out in one POST (method 1) or GET (method 0); the answer comes back as a
 * NetworkResponse.
 */
public class NetworkHelper {
    public static final int METHOD_GET = 0;
    public static final int METHOD_POST = 1;

    private static OkHttpClient sClient;

    private final int mMethod;
    private Map<String, String> mPostParams;
    private byte[] mPostEntry;
    private boolean mSupportGzip;

    /**
     * Any method other than METHOD_POST sends a GET, and the post fields are then ignored.
     */
    public NetworkHelper(int method) {
        mMethod = method;
    }

    private static synchronized OkHttpClient getClient() {
        if (sClient == null) {
            sClient = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .build();
        }
        return sClient;
    }

    public void setPostParams(Map<String, String> params) {
        mPostParams = params;
    }

    public void setPostEntry(byte[] entry) {
        mPostEntry = entry;
    }

    public void setSupportGzip(boolean supportGzip) {
        mSupportGzip = supportGzip;
    }

    public NetworkResponse performRequest(String url) throws IOException {
        Request.Builder builder = new Request.Builder().url(url);
        if (mMethod == METHOD_POST) {
            RequestBody body;
            // A ready body wins: when it is set, the form params are not sent.
            if (mPostEntry != null) {
                body = RequestBody.create(MediaType.parse("application/x-www-form-urlencoded; charset=UTF-8"), mPostEntry);
                // The header only labels the body; the bytes go out as given and are not
                // compressed here.
                if (mSupportGzip) {
                    builder.header("Content-Encoding", "gzip");
                }
            } else {
                FormBody.Builder form = new FormBody.Builder();
                if (mPostParams != null) {
                    for (Map.Entry<String, String> entry : mPostParams.entrySet()) {
                        // A null value is sent as an empty field.
                        form.add(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
                    }
                }
                body = form.build();
            }
            builder.post(body);
        }
        // Network failures reach the caller as IOException.
        Response response = getClient().newCall(builder.build()).execute();
        try {
            ResponseBody body = response.body();
            // An error status is not thrown; its code and body come back like any other answer.
            byte[] data = body == null ? new byte[0] : body.bytes();
            return new NetworkResponse(response.code(), data);
        } finally {
            response.close();
        }
    }
}
