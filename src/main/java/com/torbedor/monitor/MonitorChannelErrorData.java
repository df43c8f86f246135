/*
 * Holds one channel error; equal data whose eventTime shares a 120000 bucket hashes alike.
 */
package com.torbedor.monitor;

public class MonitorChannelErrorData
{
    public String data;
    public long eventTime;
    public int netType;

    @Override
    public int hashCode() {
        String hash = data + (eventTime / 120000L);
        return hash.hashCode();
    }
}
