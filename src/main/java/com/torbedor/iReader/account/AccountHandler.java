/*
 * Base class for account network handlers: it holds error code and message fields, a process-wide
 * task id scheme, reply parsing that updates the stored account, and helpers that sign or encrypt
 * form data. Each request calls newTask, which stamps a global id. A reply is handled only when
 * isVaild finds the handler's own id still equal to that global id, and clearTask invalidates
 * every pending task at once. After a successful reply, tryFixAccount registers or completes the
 * account if it is still incomplete.
 */
package com.torbedor.iReader.account;

import android.os.SystemClock;

import com.torbedor.iReader.JNI.runtime.Security;
import com.torbedor.iReader.globalDialog.UserDialogHelper;
import com.torbedor.iReader.tools.AES;
import com.torbedor.iReader.tools.RSA;
import com.torbedor.iReader.tools.STR;
import com.torbedor.iReader.tools.Util;

import java.util.Map;

import org.json.JSONObject;

public abstract class AccountHandler implements ISingleTask {

	protected IAccountChangeCallback mAccountChangeCallback;

	protected int mErrorno;

	protected String mErrorMsg;

	private long mTaskId;
	/**
	 * Shared by all instances and guarded by the class lock; only the value from the latest
	 * newTask or clearTask counts.
	 */
	private static long mGTaskId;
	
	private boolean mIsThirdBind;//是否三方绑定

	public AccountHandler() {

	}

	public static void clearTask() {
		synchronized (AccountHandler.class) {
			mGTaskId = SystemClock.uptimeMillis();
		}
	}

	@Override
	public void newTask() {
		synchronized (AccountHandler.class) {
			// uptimeMillis has millisecond resolution, so two tasks started in the same
			// millisecond get equal ids and both remain valid.
			mTaskId = SystemClock.uptimeMillis();
			mGTaskId = mTaskId;
		}
	}

	@Override
	public boolean isVaild() {
		synchronized (AccountHandler.class) {
			return mGTaskId == mTaskId;
		}
	}

	/**
	 * True on code 0 with the account updated, or for a third-party bind the change callback
	 * refused when either name is empty or both match. Example: stored "a", reply "a" gives true;
	 * stored "a", reply "b" with the callback refusing gives false. A missing usrMsg object makes
	 * optString throw, which ends in false.
	 */
	protected boolean parseResponse(String json) {
		boolean result;
		try {
			JSONObject root = new JSONObject(json);
			mErrorno = root.getInt(AccountConstant.RESP_CODE);
			mErrorMsg = root.getString(AccountConstant.RESP_MSG);
			if (mErrorno != 0) {
				result = false;
			} else {
				JSONObject body = root.getJSONObject(AccountConstant.RESP_BODY);
				JSONObject jsonWelfare = body.optJSONObject(AccountConstant.RESP_WELFARE);
				if (jsonWelfare != null) {
					UserDialogHelper.setWelfareData(jsonWelfare.toString());
				}
				String userName = body.optString(AccountConstant.RESP_USER_NAME);
				String userToken = body.optString(AccountConstant.RESP_TOKEN);
				JSONObject usrMsg = body.optJSONObject(AccountConstant.RESP_USR_MSG);
				String userNick = usrMsg.optString(AccountConstant.RESP_USR_NICK);
				String userAvatar = usrMsg.optString(AccountConstant.RESP_USR_AVATAR);
				String userBindPhone = usrMsg.optString(AccountConstant.RESP_USR_BINDPHONE);
				String userBindWX = usrMsg.optString(AccountConstant.RESP_USR_BINDWX);
				boolean hasPwd = usrMsg.optBoolean(AccountConstant.RESP_USR_HAVEPWD);
				String userzyeid = usrMsg.optString(AccountConstant.RESP_ZYEID, "");
				// The callback may refuse the switch from the stored user to the reply's user;
				// with no callback set the account is always updated.
				if (mAccountChangeCallback != null
						&& !mAccountChangeCallback.onBeforeAccountChange(Account.getInstance().getUserName(), userName)) {
					if(mIsThirdBind){//三方绑定：账号未变化时视为成功
						if (STR.isEmptyNull(Account.getInstance().getUserName()) || STR.isEmptyNull(userName) || Account.getInstance().getUserName().equals(userName)) {
							result = true;
						}else{
							result = false;
						}
					}else{
					result = false;
					}
				} else {
					Account.getInstance().updateAccount(userName, userAvatar, userNick, userBindPhone, hasPwd,  userBindWX, userToken);
					Account.getInstance().initAccount(userName, userzyeid);
					tryFixAccount();
					result = true;
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			result = false;
		}
		return result;
	}

	/**
	 * The timestamp goes into the map before the hash, so it is covered by the sign; the sign
	 * itself is added afterward and is not part of its own input.
	 */
	public static void addSignParam(Map<String, String> postData) {
		postData.put(AccountConstant.REQ_TIMESTAMP, String.valueOf(System.currentTimeMillis()));
		String sign = Security.hash(Util.getSortedParamStr(postData));
		postData.put(AccountConstant.REQ_SIGN, sign);
	}

	/**
	 * Same order as addSignParam, but signed by the current Account instead of Security.hash.
	 */
	public static void addUserSignParam(Map<String, String> postData) {
		postData.put(AccountConstant.REQ_TIMESTAMP, String.valueOf(System.currentTimeMillis()));
		String paramStr = Util.getSortedParamStr(postData);
		String sign = Account.getInstance().sign(paramStr);
		postData.put(AccountConstant.REQ_SIGN, sign);
	}
	
	/**
	 * Replaces any existing data field; if encryption throws, the error is only printed and
	 * postData is left without the data field.
	 */
	public static void addPasswordParam(Map<String, String> postData,String password) {
		try {
			JSONObject objBundInfo = new JSONObject();
			objBundInfo.put(AccountConstant.REQ_PASSWORD, password);
			String data = objBundInfo.toString();
			String key = AES.getRandomKey();
			String key_t = RSA.encrypt(key,
					"MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDK4eB6nUMQKpRJim9NFCTHgkQMDFIkW181RHhsqYq1hf5ZmHkyDdlDKZJJB8rpnAfZZV4VkX+PNli/+F0OZr7H/0bXmqUqchvb0ZyfB1D2YzQ8gReUHyo+s/IWfHA0xcHqN/leLF7zIarBn6guIE+Fspjn7Fgp5fYit0Uvuy/PSQIDAQAB");

			JSONObject object1 = new JSONObject();
			object1.put("aesKey", key_t);
			object1.put("data", AES.encrypt(data, key));

			String finalInfo = object1.toString();
			postData.put(AccountConstant.REQ_DATA, finalInfo);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * With no account at all a full registration runs; an account lacking only a zyeid is sent to
	 * AccountFixer, which has its own two-minute limit.
	 */
	public static void tryFixAccount() {
		if (!Account.getInstance().hasAccount()) {
			RegisterRequest register = new RegisterRequest();
			register.register();
		} else if (!Account.getInstance().hasZyEid()) {
			AccountFixer fixer = new AccountFixer();
			fixer.fix(Account.getInstance().getUserName());
		}
	}

	public void setAccountChangeCallback(IAccountChangeCallback callback) {
		mAccountChangeCallback = callback;
	}

	public void setIsThirdBind(boolean isThirdBind) {
		mIsThirdBind = isThirdBind;
	}
}
