package com.torbedor.iReader.networkDiagnose.item;

/**
 * The DNS server the device uses, and how long it took to find it (ms).
 */
public class DNSServerResult {

    private final long mTime;
    private final String mDnsServer;

    public DNSServerResult(long time, String dnsServer) {
        mTime = time;
        mDnsServer = dnsServer;
    }

    public long getTime() {
        return mTime;
    }

    public String getDnsServer() {
        return mDnsServer;
    }
}
