package com.torbedor.iReader.networkDiagnose.task;

import android.os.SystemClock;

import com.torbedor.iReader.networkDiagnose.item.DNSDiagnoseResult;

import java.net.InetAddress;

/**
 * Resolves a host name.
 */
public class DNSLookupTask extends DiagnoseTask<DNSDiagnoseResult> {

    private final String mHost;

    public DNSLookupTask(TaskListener<DNSDiagnoseResult> listener, String host) {
        super(listener);
        mHost = host;
    }

    @Override
    protected DNSDiagnoseResult doTask(long start) throws Exception {
        if (mHost == null) {
            throw new Exception("no host");
        }
        InetAddress address = InetAddress.getByName(mHost);
        return new DNSDiagnoseResult(SystemClock.elapsedRealtime() - start, address.getHostAddress());
    }
}
