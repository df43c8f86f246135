/*
 * Requests the missing zyeid for an existing user name and stores it with the account when the
 * server answers. fix throttles calls with a static timestamp shared by every instance, then posts
 * the signed user name. The listener parses only event 5; other events are ignored.
 */
package com.torbedor.iReader.account;

import android.support.v4.util.ArrayMap;

import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.tools.STR;
import com.torbedor.net.HttpsChannel;
import com.torbedor.net.OnHttpsEventListener;

import java.util.Map;

import org.json.JSONObject;

public class AccountFixer {
	private HttpsChannel mChannel;
	private int mErrno;
	private static long mLastRegisterTime;
	/**
	 * Two minutes in milliseconds; because Math.abs is used, a clock moved back by at least that
	 * much also lets a request through.
	 */
	private static final int MIN_TIME_INTERVAL = 2 * 60 * 1000;

	public void fix(String name) {
		long curTime = System.currentTimeMillis();
		if (Math.abs(curTime - mLastRegisterTime) >= MIN_TIME_INTERVAL) {
			// The timestamp is updated before the request is sent, so even a failed request blocks
			// retries for two minutes.
			mLastRegisterTime = curTime;
			mChannel = new HttpsChannel(new OnHttpsEventListener() {

				@Override
				public void onHttpEvent(int eventId, Object object) {
					switch (eventId) {
					case 5:
						parseFixResult((String) object);
						break;
					}
				}
			});
			Map<String, String> postData = buildPostData(name);
			mChannel.onPost(URL.appendURLParamNoSign(URL.URL_ACCOUNT_ZYEID), postData);
		}
	}

	private Map<String, String> buildPostData(String name) {
		ArrayMap<String, String> postData = new ArrayMap<String, String>();
		postData.put(AccountConstant.RESP_USER_NAME, name);
		AccountHandler.addSignParam(postData);
		return postData;
	}

	private boolean parseFixResult(String json) {
		boolean result = false;
		try {
			JSONObject root = new JSONObject(json);
			mErrno = root.getInt("code");
			if (mErrno == 0) {
				JSONObject body = root.getJSONObject("body");
				String userName = body.optString("userName", "");
				String zyeid = body.optString("zyeid", "");
				// Both values must be non-empty; otherwise the account is left unchanged and false
				// is returned.
				if (!STR.isEmptyNull(userName) && !STR.isEmptyNull(zyeid)) {
					Account.getInstance().initAccount(userName, zyeid);
					result = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

}
