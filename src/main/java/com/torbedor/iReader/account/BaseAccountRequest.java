/*
 * Base for account requests. Subclasses send parameter maps prepared with signParams,
 * signWithAccount or encryptPassword, then pass the JSON reply to parseResponse. parseResponse
 * stores code and msg, lets the account-change callback veto a switch, and on success saves the
 * user and company details to Account and records loginType. updateLastTime and isTimeSynced share
 * a static timestamp, guarded by the class lock, so a request can tell whether another request has
 * started since it did. All static helpers change the given map in place.
 */
package com.torbedor.iReader.account;

import android.os.Bundle;
import android.os.SystemClock;

import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.JNI.runtime.Security;
import com.torbedor.iReader.tools.AesUtil;
import com.torbedor.iReader.tools.RsaUtil;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.tools.Util;

import java.util.Map;

import org.json.JSONObject;

/** 用户账户请求 基类 */
public abstract class BaseAccountRequest implements AccountTimeSync {

    public static final int TYPE_LOGIN = 1;
    /** 注册 */
    public static final int TYPE_REGISTER = 2;
    /** 绑定 */
    public static final int TYPE_BIND = 3;

    /** 全局最近一次请求的时间 */
    private static long globalLastTime;

    /**
     * code and msg hold the last parsed server reply; a non-zero code means failure and msg
     * carries the server's text for callers to read.
     */
    protected int code;
    protected String msg;
    protected IAccountChangeCallback accountChangeCallback;
    /**
     * Uptime of this instance's last updateLastTime; isTimeSynced compares it with globalLastTime.
     */
    private long lastTime;
    private int loginType;
    /**
     * When true, a vetoed account change in parseResponse still counts as success if either user
     * name is empty or the current and new names are equal.
     */
    private boolean allowSameAccount;

    /**
     * Advances the shared timestamp without touching any instance, so every request that called
     * updateLastTime earlier now reports isTimeSynced as false.
     */
    public static void markGlobalTime() {
        synchronized (BaseAccountRequest.class) {
            globalLastTime = SystemClock.uptimeMillis();
        }
    }

    @Override
    public void updateLastTime() {
        // Both writes happen under the class lock, so right after this call the instance and
        // global values are equal.
        synchronized (BaseAccountRequest.class) {
            lastTime = SystemClock.uptimeMillis();
            globalLastTime = lastTime;
        }
    }

    @Override
    public boolean isTimeSynced() {
        synchronized (BaseAccountRequest.class) {
            // Example: A updates at 1000 ms and B at 1500 ms; A now compares 1500 with 1000 and is
            // out of sync while B is in sync. Two updates in the same millisecond would both read
            // as synced.
            return globalLastTime == lastTime;
        }
    }

    public void setAccountChangeCallback(IAccountChangeCallback accountChangeCallback) {
        this.accountChangeCallback = accountChangeCallback;
    }

    /**
     * Returns true only when the reply has code 0, the callback allows the change (or the
     * same-account rule applies) and the result is saved; any exception is printed and yields
     * false.
     */
    protected boolean parseResponse(String in) {
        try {
            JSONObject jb = new JSONObject(in);

            // code and msg are stored before the success check so a caller can read the failure
            // reason after a false return; getInt and getString throw when either key is missing,
            // which also yields false.
            code = jb.getInt("code");
            msg = jb.getString("msg");
            if (code != 0) return false; // 登录失败提前返回

            JSONObject body = jb.getJSONObject("body");
            String userName = body.optString("userName");
            String token = body.optString("token");
            // usrMsg is read with optJSONObject but its fields are then read directly, so a reply
            // without it ends in the catch and returns false.
            JSONObject jsonUserInfo = body.optJSONObject("usrMsg");
            String nick = jsonUserInfo.optString("nick");
            String avatar = jsonUserInfo.optString("avatar");
            String iphone = jsonUserInfo.optString("bindPhone");
            String wechat = jsonUserInfo.optString("bindWechat");
            boolean hasPassword = jsonUserInfo.optBoolean("havePwd");

            String zyeid = jsonUserInfo.optString("zyeid", "");

            JSONObject companyInfo = jsonUserInfo.optJSONObject("companyInfo");

            String displayName   = "";
            String displayZyName = "";
            String companyUser   = "";
            boolean offSwitches   = false;
            String companyId     = "";

            // Without companyInfo the bundle still gets every key, holding empty strings and
            // false.
            if (companyInfo != null){
                displayName   = companyInfo.optString("displayName", "");
                displayZyName = companyInfo.optString("displayZyName", "");
                companyUser   = companyInfo.optString("companyUser", "");
                offSwitches   = companyInfo.optBoolean("offSwitches", false);
                companyId     = companyInfo.optString("companyId", "");
            }

            // A false from onBeforeAccountChange vetoes the switch: nothing below runs, so no
            // profile is saved, onAfterLogin is not called and loginLastType keeps its old value.
            if (accountChangeCallback != null && !accountChangeCallback.onBeforeAccountChange(
                    Account.getInstance().getUserName(), userName)) {

                // Example: current user "a" and new user "a" gives true, current "a" and new "b"
                // gives false. Even a true here returns before the login result is saved.
                if (allowSameAccount) {
                    return StringUtil.isEmpty(Account.getInstance().getUserName())
                            || StringUtil.isEmpty(userName)
                            || Account.getInstance().getUserName().equals(userName);
                }

                return false;
            }

            Bundle bundle = new Bundle();
            bundle.putString("displayName", displayName);
            bundle.putString("displayZyName", displayZyName);
            bundle.putString("companyUser", companyUser);
            bundle.putBoolean("offSwitches", offSwitches);
            bundle.putString("companyId", companyId);

            Account.getInstance().saveLoginResult(userName, avatar, nick, iphone, hasPassword,
                    wechat, token,bundle);
            Account.getInstance().setLoginAccount(userName, zyeid);

            onAfterLogin();

            // loginType is 0 unless setLoginType was called, so 0 is recorded in that case.
            SPHelperTemp.getInstance().setInt("loginLastType", loginType);

            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Empty hook run after each successful parseResponse; as a static method it cannot be
     * overridden by subclasses.
     */
    public static void onAfterLogin() {
    }

    /**
     * timestamp is put before the sorted string is built, so it is covered by the hash; sign is
     * added afterwards and is not. Existing timestamp or sign entries are overwritten.
     */
    public static void signParams(Map<String, String> map) {
        long ts = System.currentTimeMillis();
        map.put("timestamp", String.valueOf(ts));

        String jstr = Util.getSortedParamStr(map);
        String sign = Security.hash(jstr);
        map.put("sign", sign);
    }

    public static void addSignParam(Map<String, String> map) {
        signParams(map);
    }

    /**
     * Same layout as signParams, but the sorted string is signed by Account's encryptWithPriKey
     * instead of Security.hash.
     */
    public static void signWithAccount(Map<String, String> map){
        long ts = System.currentTimeMillis();
        map.put("timestamp", String.valueOf(ts));

        String jstr = Util.getSortedParamStr(map);

        String sign = Account.getInstance().encryptWithPriKey(jstr);
        map.put("sign", sign);
    }

    /**
     * Wraps the password in two layers: a key from AesUtil.generateKey encrypts the JSON
     * {"password": ...}, the key itself is encrypted by RsaUtil with the embedded key string, and
     * both go into map under "data" as {"aesKey", "data"}. On any exception the map gets no data
     * entry, because the put is the last step.
     */
    public static void encryptPassword(Map<String, String> map, String password) {
        try {
            JSONObject j = new JSONObject();
            j.put("password",password);
            String jdata = j.toString();

            String key = AesUtil.generateKey();//生成随机密钥

            String b = RsaUtil.encrypt(key,
                    "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDK4eB6nUMQKpRJim9NFCTHgkQMDFIkW181RHhsqYq1hf5ZmHkyDdlDKZJJB8rpnAfZZV4VkX+PNli/+F0OZr7H/0bXmqUqchvb0ZyfB1D2YzQ8gReUHyo+s/IWfHA0xcHqN/leLF7zIarBn6guIE+Fspjn7Fgp5fYit0Uvuy/PSQIDAQAB");
            JSONObject dst = new JSONObject();
            dst.put("aesKey",b);

            b = AesUtil.encrypt(jdata, key);
            dst.put("data", b );

            map.put("data",dst.toString());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setAllowSameAccount(boolean isAllow) {
        allowSameAccount = isAllow;
    }

    public void setLoginType(int type){
        loginType = type;
    }
}
