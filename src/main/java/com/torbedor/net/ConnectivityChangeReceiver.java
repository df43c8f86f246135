/*
 * On a connectivity change, reads the current network type at once, stores it in DeviceInfor and
 * logs it.
 */
package com.torbedor.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.tools.LOG;

/**
 * 网络变化广播: 记录最新的网络类型(DeviceInfor.getLastNetType)
 */
public class ConnectivityChangeReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// A null intent or any other action does nothing, so the receiver only reacts to
		// connectivity broadcasts.
		if (intent == null || !ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
			return;
		}
		int netType = DeviceInfor.getNetTypeImmediately(context);
		DeviceInfor.setNetType(netType);
		LOG.I("http", "network changed, type:" + netType);
	}
}
