package com.torbedor.iReader.networkDiagnose.item;

/**
 * The address a host name resolved to, and how long the lookup took (ms).
 */
public class DNSDiagnoseResult {

    private final long mTime;
    private final String mAddress;

    public DNSDiagnoseResult(long time, String address) {
        mTime = time;
        mAddress = address;
    }

    public long getTime() {
        return mTime;
    }

    public String getAddress() {
        return mAddress;
    }
}
