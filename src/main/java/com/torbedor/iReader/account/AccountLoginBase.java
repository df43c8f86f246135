/*
 * Base for login requests: it signs and encrypts request parameters, tracks whether a response
 * belongs to the latest request, and turns a login response into saved account state.
 * markRequestTime stamps a class-wide last-action time and this instance's request time. Any later
 * mark from any instance changes the shared value, so isRequestCurrent turns false and listeners
 * drop the stale response. parseLoginResult reads the JSON, updates server time, lets the callback
 * veto the switch, then saves user info and zyeid and records loginType.
 */
package com.torbedor.iReader.account;

import android.os.Bundle;
import android.os.SystemClock;

import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.JNI.runtime.Security;
import com.torbedor.iReader.tools.CryptoUtils;
import com.torbedor.iReader.tools.RsaUtils;
import com.torbedor.iReader.tools.StringUtils;
import com.torbedor.iReader.tools.Util;

import java.util.Map;

import org.json.JSONObject;

public abstract class AccountLoginBase implements RequestStatus {

    /**
     * Values stored as the last login type; PlatformLoginHttpListener sets TYPE_3 before parsing.
     */
    public static final int TYPE_1 = 1;
    public static final int TYPE_2 = 2;
    public static final int TYPE_3 = 3;
    /**
     * Shared by all instances and only touched under the class lock, so one instance's mark
     * invalidates another's pending request.
     */
    private static long lastActionTime;
    private long requestTime;
    protected int errorCode;
    protected String errorMsg;
    protected IAccountChangeCallback callback;
    private boolean checkSameUser;
    private int loginType;

    public AccountLoginBase() {
    }

    public static void markActionTime() {
        synchronized (AccountLoginBase.class) {
            lastActionTime = SystemClock.uptimeMillis();
        }
    }

    public void markRequestTime() {
        synchronized (AccountLoginBase.class) {
            long time = SystemClock.uptimeMillis();
            lastActionTime = time;
            requestTime = time;
        }
    }

    /**
     * True only if nothing was marked since this instance's markRequestTime. E.g. a request marked
     * at 1000 and another mark at 1200 make this return false. Two marks in the same millisecond
     * leave the values equal.
     */
    public boolean isRequestCurrent() {
        synchronized (AccountLoginBase.class) {
            return lastActionTime == requestTime;
        }
    }

    /**
     * TIMESTAMP is added before the sorted string is built, so the hash covers it. SIGN is added
     * afterwards and is not part of its own input.
     */
    public static void signParams(Map<String, String> params) {
        params.put(AccountKeys.TIMESTAMP, String.valueOf(System.currentTimeMillis()));
        String sign = Util.getSortedParamStr(params);
        sign = Security.hash(sign);
        params.put(AccountKeys.SIGN, sign);
    }

    /**
     * Same steps as signParams, but the hash comes from Account.sign; PlatformLoginManager uses
     * this in bind mode, after adding the access token.
     */
    public static void signParamsWithAccount(Map<String, String> params) {
        params.put(AccountKeys.TIMESTAMP, String.valueOf(System.currentTimeMillis()));
        String sign = Util.getSortedParamStr(params);
        sign = Account.getInstance().sign(sign);
        params.put(AccountKeys.SIGN, sign);
    }

    /**
     * Generates a fresh key on each call and encrypts the password JSON with it. That key is
     * RSA-encrypted with the embedded public key, and both go under DATA as one JSON string. On
     * any exception DATA is not put and the error is only printed.
     */
    public static void putEncryptedPassword(Map<String, String> params, String password) {
        try {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put(AccountKeys.PASSWORD, password);

            String data = jsonObj.toString();
            String aesKey = CryptoUtils.generateKey();
            String encryptedKey = RsaUtils.encrypt(aesKey,
                    "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDK4eB6nUMQKpRJim9NFCTHgkQMDFIkW181RHhsqYq1hf5ZmHkyDdlDKZJJB8rpnAfZZV4VkX+PNli/+F0OZr7H/0bXmqUqchvb0ZyfB1D2YzQ8gReUHyo+s/IWfHA0xcHqN/leLF7zIarBn6guIE+Fspjn7Fgp5fYit0Uvuy/PSQIDAQAB");

            JSONObject dataObj = new JSONObject();
            dataObj.put("aesKey", encryptedKey);
            dataObj.put("data", CryptoUtils.encrypt(data, aesKey));

            String encryptedData = dataObj.toString();
            params.put(AccountKeys.DATA, encryptedData);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setCallback(IAccountChangeCallback callback) {
        this.callback = callback;
    }

    /**
     * Returns true when code is 0 and the account was saved, or when a vetoed switch still passes
     * the same-user check. Any exception returns false.
     */
    protected boolean parseLoginResult(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            // getInt and getString throw when CODE or MSG is absent, which ends in false.
            // Otherwise errorCode and errorMsg stay set for callers to read after the call.
            errorCode = jsonObject.getInt(AccountKeys.CODE);
            errorMsg = jsonObject.getString(AccountKeys.MSG);
            final JSONObject body;

            if (errorCode != 0) {
                return false;
            }

            body = jsonObject.getJSONObject(AccountKeys.BODY);
            String userName = body.optString(AccountKeys.USER_NAME);
            String token = body.optString(AccountKeys.TOKEN_PARAM);
            long current = body.optLong("currentTimestamp", 0);
            // optJSONObject gives null when usrMsg is missing; the optString calls below then
            // throw, and the catch returns false.
            JSONObject mUsrMsg = body.optJSONObject(AccountKeys.USR_MSG);
            String nick = mUsrMsg.optString(AccountKeys.NICK);
            String avator = mUsrMsg.optString(AccountKeys.AVATAR);
            String bindPhone = mUsrMsg.optString(AccountKeys.BIND_PHONE);
            String bindWechat = mUsrMsg.optString(AccountKeys.BIND_WECHAT);
            boolean havePwd = mUsrMsg.optBoolean(AccountKeys.HAVE_PWD);
            String zyeid = mUsrMsg.optString(AccountKeys.ZYEID, "");
            String displayName = "";
            String displayZyName = "";
            String companyUser = "";
            boolean offSwitches = false;
            String companyId = "";
            String validity = "";

            JSONObject companyInfo = mUsrMsg.optJSONObject(AccountKeys.COMPANY_INFO);
            if (companyInfo != null) {
                displayName = companyInfo.optString(AccountKeys.DISPLAY_NAME, "");
                displayZyName = companyInfo.optString(AccountKeys.DISPLAY_ZY_NAME, "");
                companyUser = companyInfo.optString(AccountKeys.COMPANY_USER, "");
                offSwitches = companyInfo.optBoolean(AccountKeys.OFF_SWITCHES, false);
                companyId = companyInfo.optString(AccountKeys.COMPANY_ID, "");
                validity = companyInfo.optString("expireTime", "");
            }

            // Runs before the veto check, so server time is updated even when the switch is
            // refused.
            Account.getInstance().updateServerTime(current, validity);

            // A callback returning false vetoes saving. With checkSameUser the result is still
            // true when either name is empty or the names match. E.g. current "a" and new "a" give
            // true, new "b" gives false, and nothing is saved either way.
            if (callback != null && !callback.onBeforeAccountChange(Account.getInstance().getUserName(), userName)) {
                if (checkSameUser) {
                    return StringUtils.isEmpty(Account.getInstance().getUserName())
                            || StringUtils.isEmpty(userName)
                            || Account.getInstance().getUserName().equals(userName);
                } else {
                    return false;
                }
            }

            Bundle params = new Bundle();
            params.putString(AccountKeys.DISPLAY_NAME, displayName);
            params.putString(AccountKeys.DISPLAY_ZY_NAME, displayZyName);
            params.putString(AccountKeys.COMPANY_USER, companyUser);
            params.putBoolean(AccountKeys.OFF_SWITCHES, offSwitches);
            params.putString(AccountKeys.COMPANY_ID, companyId);

            // User info is saved before the zyeid, and loginLastType is written only after both
            // saves, so a failed parse never records a login type.
            Account.getInstance().saveUserInfo(userName, avator, nick, bindPhone, havePwd, bindWechat, token, params);
            Account.getInstance().saveZyeid(userName, zyeid);
            onLoginFinished();
            SPHelperTemp.getInstance().setInt("loginLastType", loginType);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    public void setCheckSameUser(boolean check) {
        this.checkSameUser = check;
    }

    public void setLoginType(int type) {
        this.loginType = type;
    }

    public static void onLoginFinished() {
    }

}
