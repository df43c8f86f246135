package com.torbedor.iReader.networkDiagnose.item;

/**
 * The body a test page answered with, and how long the request took (ms).
 */
public class HttpDiagnoseResult {

    private final long mTime;
    private final String mResponse;

    public HttpDiagnoseResult(long time, String response) {
        mTime = time;
        mResponse = response;
    }

    public long getTime() {
        return mTime;
    }

    public String getResponse() {
        return mResponse;
    }
}
