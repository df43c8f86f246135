/*
 * Sends a third-party platform credential to the account server, either to log in or to bind it to
 * the signed-in user, and reports progress through IBundingAccountCallback. bunding checks its
 * input and claims a fresh task id through the inherited newTask. It then builds a form whose
 * credential JSON is AES-encrypted with a random key that is itself RSA-encrypted, and posts the
 * form on an HttpsChannel. mIsBind, set beforehand through setIsBind, picks the endpoint, the
 * signing helper and how the reply is parsed. The result listener checks isVaild so replies from
 * superseded tasks are reported as a cancel.
 */
package com.torbedor.iReader.account;

import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.tools.AES;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.RSA;
import com.torbedor.net.HttpsChannel;
import com.torbedor.net.OnHttpsEventListener;

import java.util.Map;

import org.json.JSONObject;

public class AccountBundler extends AccountHandler {

	/**
	 * Read both when the request is built and when the reply arrives, so changing it between the
	 * two would parse the reply the other way.
	 */
	private boolean mIsBind = false;

	private HttpsChannel mChannel;
	private IBundingAccountCallback mBundingCallback;

	public void setIsBind(boolean isBind) {
		mIsBind = isBind;
	}

	/**
	 * Overload that passes null for both refresh-token arguments.
	 */
	public void bunding(String platform, int authMode, String uid, String token, String expires) {
		bunding(platform, authMode, uid, token, expires, null, null);
	}

	public void bunding(String platform, int authMode, String uid, String token, String expires, String refreshToken,
			String refreshTokenExpires) {
		// A missing platform, uid or token is reported as a cancel rather than a failure, and no
		// request is sent.
		if (TextUtils.isEmpty(platform) || TextUtils.isEmpty(uid) || TextUtils.isEmpty(token)) {
			if (mBundingCallback != null) {
				mBundingCallback.onBundCancel();
			}
			return;
		}
		// Makes this the newest account task, so pending replies of any earlier handler become
		// invalid.
		newTask();
		// buildPostData returns null if JSON building or encryption throws.
		Map<String, String> requestData = buildPostData(platform, authMode, uid, token, expires, refreshToken,
				refreshTokenExpires);
		mChannel = new HttpsChannel(mBundResultListener);
		if (mBundingCallback != null) {
			mBundingCallback.onBundStart();
		}
		String s =mIsBind? URL.URL_ACCOUNT_PLATFORM_BIND:URL.URL_ACCOUNT_PLATFORM_LOGIN;
		mChannel.onPost(URL.appendURLParamNoSign(s), requestData);
	}

	public void setBundingCallback(IBundingAccountCallback callback) {
		mBundingCallback = callback;
	}

	/**
	 * The credential JSON is encrypted with a new random AES key on every call; that key is
	 * RSA-encrypted with the embedded key string so both travel together in the single data field.
	 */
	private Map<String, String> buildPostData(String platform, int authMode, String uid, String token, String expires,
			String refreshToken, String refreshTokenExpires) {
		ArrayMap<String, String> requestData = new ArrayMap<String, String>();
		JSONObject objBundInfo;
		try {
			objBundInfo = new JSONObject();
			objBundInfo.put("pkgName", DeviceInfor.getApkPackageName());
			objBundInfo.put("platform", platform);
			objBundInfo.put("authMode", authMode);
			objBundInfo.put("uid", uid);
			objBundInfo.put("authToken", token);
			String bundInfo=objBundInfo.toString();
			String key=AES.getRandomKey();
			String key_t=RSA.encrypt(key,
					"MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDK4eB6nUMQKpRJim9NFCTHgkQMDFIkW181RHhsqYq1hf5ZmHkyDdlDKZJJB8rpnAfZZV4VkX+PNli/+F0OZr7H/0bXmqUqchvb0ZyfB1D2YzQ8gReUHyo+s/IWfHA0xcHqN/leLF7zIarBn6guIE+Fspjn7Fgp5fYit0Uvuy/PSQIDAQAB");
			JSONObject object5=new JSONObject();
			object5.put("aesKey", key_t);
			object5.put("data", AES.encrypt(bundInfo, key));
			String finalInfo=object5.toString();
			// The remaining form fields are plain text; the signature added last covers them
			// together with the timestamp the sign helper inserts.
			requestData.put("data", finalInfo);
			requestData.put("imei", DeviceInfor.getIMEI());
			requestData.put("channelId", Device.CUSTOMER_ID);
			requestData.put("versionId", Device.APP_UPDATE_VERSION);
			requestData.put("device", DeviceInfor.mModelNumber);
			requestData.put("userName", Account.getInstance().getUserName());
			// Binding adds the current session token and signs through the Account; login signs
			// with the app-level hash in addSignParam.
			if (mIsBind) {
				requestData.put("token", Account.getInstance().getUserSSID());
				addUserSignParam(requestData);
			}else {
				addSignParam(requestData);
			}
		} catch (Exception e) {
			requestData = null;
		}
		return requestData;
	}

	private OnHttpsEventListener mBundResultListener = new OnHttpsEventListener() {

		@Override
		public void onHttpEvent(int eventId, Object obj) {
			switch (eventId) {
			case 0:
				LOG.I("LOG", "---HTTP.EVENT_ON_ERROR---");
				// A reply whose task was replaced by a later newTask or clearTask is reported as a
				// cancel, so callers do not act on stale results.
				if (!isVaild()) {
					if (mBundingCallback != null) {
						mBundingCallback.onBundCancel();
					}
					return;
				}
				if (mBundingCallback != null) {
					mBundingCallback.onBundComplete(false, -1, APP.getString(R.string.network_general_error));
				}
				break;

			case 5:
				if (!isVaild()) {
					if (mBundingCallback != null) {
						mBundingCallback.onBundCancel();
					}
					return;
				}
				// Bind replies are parsed by AccountQueryer into a Bundle, copying code and
				// message only on failure; login replies go through parseResponse, which also
				// updates the stored account.
				boolean ret = false;
				if (mIsBind) {
					Bundle bundle = new Bundle();
					ret = AccountQueryer.parseUserMsg((String) obj, bundle);
					if (!ret) {
						mErrorno = bundle.getInt(AccountConstant.BUNDLE_CODE);
						mErrorMsg = bundle.getString(AccountConstant.BUNDLE_MSG);
					}
				} else {
					ret = parseResponse((String) obj);
				}
				LOG.I("LOG", "Ret:" + ret + " mErrorno:" + mErrorno);
				if (mBundingCallback != null) {
					mBundingCallback.onBundComplete(ret, mErrorno, mErrorMsg);
				}
				break;

			default:
				break;
			}
		}
	};

}
