package com.torbedor.iReader.networkDiagnose.task;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.os.SystemClock;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.networkDiagnose.item.DNSServerResult;

import java.net.InetAddress;
import java.util.List;

/**
 * Finds the DNS server of the active network. No network or no server reported is a failure.
 */
public class DNSServerTask extends DiagnoseTask<DNSServerResult> {

    public DNSServerTask(TaskListener<DNSServerResult> listener) {
        super(listener);
    }

    @Override
    protected DNSServerResult doTask(long start) throws Exception {
        ConnectivityManager cm = (ConnectivityManager) APP.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        Network network = cm == null ? null : cm.getActiveNetwork();
        LinkProperties properties = network == null ? null : cm.getLinkProperties(network);
        List<InetAddress> servers = properties == null ? null : properties.getDnsServers();
        if (servers == null || servers.isEmpty()) {
            throw new Exception("no dns server");
        }
        return new DNSServerResult(SystemClock.elapsedRealtime() - start, servers.get(0).getHostAddress());
    }
}
