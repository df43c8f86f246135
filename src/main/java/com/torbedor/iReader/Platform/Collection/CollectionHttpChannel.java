/*
 * Sends collected log bytes to a given URL as one blocking octet-stream POST on a shared OkHttp
 * client, so it cannot run on Android's main thread. postUrlString logs a failed HTTP status or an
 * I/O failure and returns null for it. transformInt2Bytes packs an int into big-endian bytes.
 */
package com.torbedor.iReader.Platform.Collection;

import com.torbedor.iReader.tools.LOG;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Blocking POST of a collected log body; the topic goes along as a header. Returns the answer's
 * text, or null when the request fails.
 */
public class CollectionHttpChannel {
    private static final MediaType OCTET = MediaType.parse("application/octet-stream");
    private static OkHttpClient sClient;

    /**
     * Built once on first use and shared by every call; synchronized so two threads cannot each
     * build one.
     */
    private static synchronized OkHttpClient getClient() {
        if (sClient == null) {
            sClient = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .build();
        }
        return sClient;
    }

    public String postUrlString(String topic, String url, byte[] data) {
        Request.Builder builder = new Request.Builder().url(url)
                .post(RequestBody.create(OCTET, data == null ? new byte[0] : data));
        if (topic != null) {
            builder.header("topic", topic);
        }
        Response response = null;
        try {
            response = getClient().newCall(builder.build()).execute();
            if (!response.isSuccessful()) {
                LOG.e("CollectionHttpChannel: HTTP " + response.code());
                return null;
            }
            ResponseBody body = response.body();
            // Reads the whole answer into memory as text.
            return body == null ? null : body.string();
        } catch (IOException e) {
            LOG.e("CollectionHttpChannel", e);
            return null;
        } finally {
            // Closing in finally frees the connection also on the early null return.
            if (response != null) {
                response.close();
            }
        }
    }

    /** The int as 4 bytes, high byte first. */
    public static byte[] transformInt2Bytes(int value) {
        // For example 258 gives {0, 0, 1, 2} and -1 gives {-1, -1, -1, -1}.
        return new byte[]{
                (byte) (value >>> 24), (byte) (value >>> 16), (byte) (value >>> 8), (byte) value};
    }
}
