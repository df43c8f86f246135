/*
 * Routes the HTTP events of one FeeOrder request. A failure cancels a fee-type-1 download and
 * notifies the app, and a reply is stored and handed to the order. An intercepted redirect whose
 * location mentions hybrid is opened as an in-app link and ends the request.
 */
package com.torbedor.iReader.core.fee;

import android.content.Intent;
import android.net.Uri;

import com.torbedor.iReader.Entrance.IntentLinkHandler;
import com.torbedor.iReader.account.AccountEntrance;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.net.OnHttpEventListener;
import com.torbedor.net.AbsHttpChannel;

import com.torbedor.iReader.core.ebk3.EBK3DownloadManager;

import java.util.HashMap;

class FeeOrderListener implements OnHttpEventListener {

	final FeeOrder order;

	/**
	 * Book key captured when the request started. The redirect branch uses it, while the failure
	 * branch reads the order's current key.
	 */
	final String bookKey;

	FeeOrderListener(FeeOrder order, String bookKey) {
		this.order = order;
		this.bookKey = bookKey;
	}

	@Override
	public void onHttpEvent(AbsHttpChannel event, int eventType, Object data) {
		switch (eventType) {
		case 0:
			if (order.feeType == 1) {

				EBK3DownloadManager.getInstance().cancelDownload(order.bookKey);
				APP.sendMessage(120, order.bookKey);
			}
			break;
		case 5:
			order.response = (String) data;
			order.handleResponse(order.response);
			break;
		case 10:
			try {
				// Header data is read only when the channel is intercepting redirects, and any
				// error here is logged and swallowed.
				if (order.request.isInterceptRedirect()) {
					HashMap<String, String> headers = (HashMap<String, String>) data;
					String location = headers.get("location");
					// The match is case-insensitive, and other locations are ignored.
					if (!StringUtil.isEmpty(location) && location.toLowerCase().contains("hybrid")) {
						Intent intent = new Intent();
						intent.setData(Uri.parse(location));
						IntentLinkHandler.handleProScheme(intent, AccountEntrance.ORDER);
						EBK3DownloadManager.getInstance().cancelDownload(bookKey);
						APP.hideProgressDialog();
						order.request.cancel();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
	}
}
