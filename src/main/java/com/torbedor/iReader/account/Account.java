package com.torbedor.iReader.account;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.torbedor.iReader.JNI.runtime.Security;
import com.torbedor.iReader.tools.AppContext;
import com.torbedor.iReader.tools.MD5;
import com.torbedor.iReader.tools.StringUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * The account of this install: the user name (a visitor account until the user signs in), its
 * zyeid, the session token of a signed-in user and the user's details. Kept in the "account"
 * preferences and read back by loadAccount. A change of user name is told to the callbacks of
 * AccountChangeNotifier (before and after) and to the observer APP sets.
 */
public class Account {

    private static final String PREFS_NAME = "account";
    private static final String KEY_USER_NAME = "userName";
    private static final String KEY_ZYEID = "zyeid";
    private static final String KEY_TOKEN = "token";
    private static final String KEY_NICK = "nick";
    private static final String KEY_AVATAR = "avatar";
    private static final String KEY_BIND_PHONE = "bindPhone";
    private static final String KEY_BIND_WECHAT = "bindWechat";
    private static final String KEY_HAVE_PWD = "havePwd";
    private static final String KEY_DISPLAY_NAME = "displayName";
    private static final String KEY_DISPLAY_ZY_NAME = "displayZyName";
    private static final String KEY_COMPANY_USER = "companyUser";
    private static final String KEY_OFF_SWITCHES = "offSwitches";
    private static final String KEY_COMPANY_ID = "companyId";
    private static final String KEY_SERVER_TIME_OFFSET = "serverTimeOffset";
    private static final String KEY_VALIDITY = "validity";

    private static Account sInstance;

    private SharedPreferences mPrefs;
    private AccountObserver mChangeListener;
    private boolean mHasAccountFirstLoad;

    private String mUserName = "";
    private String mZyeid = "";
    private String mToken = "";
    private String mNick = "";
    private String mAvatar = "";
    private String mBindPhone = "";
    private String mBindWechat = "";
    private boolean mHavePwd;
    private String mDisplayName = "";
    private String mDisplayZyName = "";
    private String mCompanyUser = "";
    private boolean mOffSwitches;
    private String mCompanyId = "";
    private long mServerTimeOffset;
    private String mValidity = "";

    /** Result of a request that ends the session (AccountHttpListener). */
    public interface AccountCallback {
        void onSuccess();

        void onFailure();
    }

    private Account() {
    }

    public static synchronized Account getInstance() {
        if (sInstance == null) {
            sInstance = new Account();
        }
        return sInstance;
    }

    /** Reads the stored account; an account found here marks the install as not new. */
    public synchronized void loadAccount(Context context) {
        if (context != null) {
            mPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        }
        SharedPreferences sp = prefs();
        if (sp == null) {
            return;
        }
        mUserName = sp.getString(KEY_USER_NAME, "");
        mZyeid = sp.getString(KEY_ZYEID, "");
        mToken = sp.getString(KEY_TOKEN, "");
        mNick = sp.getString(KEY_NICK, "");
        mAvatar = sp.getString(KEY_AVATAR, "");
        mBindPhone = sp.getString(KEY_BIND_PHONE, "");
        mBindWechat = sp.getString(KEY_BIND_WECHAT, "");
        mHavePwd = sp.getBoolean(KEY_HAVE_PWD, false);
        mDisplayName = sp.getString(KEY_DISPLAY_NAME, "");
        mDisplayZyName = sp.getString(KEY_DISPLAY_ZY_NAME, "");
        mCompanyUser = sp.getString(KEY_COMPANY_USER, "");
        mOffSwitches = sp.getBoolean(KEY_OFF_SWITCHES, false);
        mCompanyId = sp.getString(KEY_COMPANY_ID, "");
        mServerTimeOffset = sp.getLong(KEY_SERVER_TIME_OFFSET, 0);
        mValidity = sp.getString(KEY_VALIDITY, "");
        mHasAccountFirstLoad = !StringUtil.isEmpty(mUserName);
    }

    private SharedPreferences prefs() {
        if (mPrefs == null) {
            Context context = AppContext.get();
            if (context != null) {
                mPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            }
        }
        return mPrefs;
    }

    private void save() {
        SharedPreferences sp = prefs();
        if (sp == null) {
            return;
        }
        sp.edit()
                .putString(KEY_USER_NAME, mUserName)
                .putString(KEY_ZYEID, mZyeid)
                .putString(KEY_TOKEN, mToken)
                .putString(KEY_NICK, mNick)
                .putString(KEY_AVATAR, mAvatar)
                .putString(KEY_BIND_PHONE, mBindPhone)
                .putString(KEY_BIND_WECHAT, mBindWechat)
                .putBoolean(KEY_HAVE_PWD, mHavePwd)
                .putString(KEY_DISPLAY_NAME, mDisplayName)
                .putString(KEY_DISPLAY_ZY_NAME, mDisplayZyName)
                .putString(KEY_COMPANY_USER, mCompanyUser)
                .putBoolean(KEY_OFF_SWITCHES, mOffSwitches)
                .putString(KEY_COMPANY_ID, mCompanyId)
                .putLong(KEY_SERVER_TIME_OFFSET, mServerTimeOffset)
                .putString(KEY_VALIDITY, mValidity)
                .commit();
    }

    private static String urlEncode(String s) {
        try {
            return URLEncoder.encode(nonNull(s), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return nonNull(s);
        }
    }

    private static String nonNull(String s) {
        return s == null ? "" : s;
    }

    /* ------------------------------------------------------------ change callbacks */

    public void addAccountChangeCallback(IAccountChangeCallback callback) {
        AccountChangeNotifier.getInstance().addCallback(callback);
    }

    public void removeAccountChangeCallback(IAccountChangeCallback callback) {
        AccountChangeNotifier.getInstance().removeCallback(callback);
    }

    public void setChangeListener(AccountObserver listener) {
        mChangeListener = listener;
    }

    /** Stores the state; a new user name is told to the callbacks before and after it is stored. */
    private void commit(String fromUserName) {
        String toUserName = mUserName;
        boolean switched = !nonNull(fromUserName).equals(toUserName);
        if (switched) {
            AccountChangeNotifier.getInstance().notifyBeforeAccountChange(fromUserName, toUserName);
        }
        save();
        if (switched) {
            AccountChangeNotifier.getInstance().notifyAfterAccountChange(fromUserName, toUserName);
        }
        if (mChangeListener != null) {
            mChangeListener.onAccountChanged(fromUserName, toUserName);
        }
    }

    /* ------------------------------------------------------------ saving a login */

    /**
     * A login reply: user name, details and session token. A null token keeps the current one
     * (a user info refresh sends none).
     */
    public synchronized void saveUserInfo(String userName, String avatar, String nick, String bindPhone,
                                          boolean havePwd, String bindWechat, String token, Bundle params) {
        String from = mUserName;
        if (!StringUtil.isEmpty(userName) && !userName.equals(mUserName)) {
            // Another user: the zyeid of the previous one no longer holds.
            mZyeid = "";
            mUserName = userName;
        }
        mAvatar = nonNull(avatar);
        mNick = nonNull(nick);
        mBindPhone = nonNull(bindPhone);
        mHavePwd = havePwd;
        mBindWechat = nonNull(bindWechat);
        if (token != null) {
            mToken = token;
        }
        if (params != null) {
            mDisplayName = params.getString(AccountKeys.DISPLAY_NAME, "");
            mDisplayZyName = params.getString(AccountKeys.DISPLAY_ZY_NAME, "");
            mCompanyUser = params.getString(AccountKeys.COMPANY_USER, "");
            mOffSwitches = params.getBoolean(AccountKeys.OFF_SWITCHES, false);
            mCompanyId = params.getString(AccountKeys.COMPANY_ID, "");
        }
        commit(from);
    }

    public void saveLoginResult(String userName, String avatar, String nick, String bindPhone,
                                boolean havePwd, String bindWechat, String token, Bundle params) {
        saveUserInfo(userName, avatar, nick, bindPhone, havePwd, bindWechat, token, params);
    }

    public void updateUserInfo(String userName, String avatar, String nick, String bindPhone,
                               boolean havePwd, String bindWechat, String token, Bundle params) {
        saveUserInfo(userName, avatar, nick, bindPhone, havePwd, bindWechat, token, params);
    }

    public void updateAccount(String userName, String avatar, String nick, String bindPhone,
                              boolean havePwd, String bindWechat, String token) {
        saveUserInfo(userName, avatar, nick, bindPhone, havePwd, bindWechat, token, null);
    }

    /** The account a register or repair reply names: its user name and zyeid. */
    public synchronized void initAccount(String userName, String zyeid) {
        if (StringUtil.isEmpty(userName)) {
            return;
        }
        String from = mUserName;
        if (!userName.equals(mUserName)) {
            // A visitor account: none of the previous user's session stays.
            mUserName = userName;
            mToken = "";
            clearDetails();
        }
        mZyeid = nonNull(zyeid);
        commit(from);
    }

    public void setLoginAccount(String userName, String zyeid) {
        if (!StringUtil.isEmpty(userName) && userName.equals(mUserName)) {
            saveZyeid(userName, zyeid);
        } else {
            initAccount(userName, zyeid);
        }
    }

    /** Stores zyeid when it is given for the current user. */
    public synchronized void saveZyeid(String userName, String zyeid) {
        if (StringUtil.isEmpty(zyeid) || StringUtil.isEmpty(userName) || !userName.equals(mUserName)) {
            return;
        }
        mZyeid = zyeid;
        save();
    }

    public void updateZyeid(String userName, String zyeid) {
        saveZyeid(userName, zyeid);
    }

    /** current: the server's clock in ms (0 = not sent); validity: a company account's expiry. */
    public synchronized void updateServerTime(long current, String validity) {
        if (current > 0) {
            mServerTimeOffset = current - System.currentTimeMillis();
        }
        mValidity = nonNull(validity);
        save();
    }

    public long getServerTime() {
        return System.currentTimeMillis() + mServerTimeOffset;
    }

    /* ------------------------------------------------------------ ending a session */

    private void clearDetails() {
        mNick = "";
        mAvatar = "";
        mBindPhone = "";
        mBindWechat = "";
        mHavePwd = false;
        mDisplayName = "";
        mDisplayZyName = "";
        mCompanyUser = "";
        mOffSwitches = false;
        mCompanyId = "";
        mValidity = "";
    }

    /** Forgets the account entirely. */
    public synchronized void clearAccount() {
        String from = mUserName;
        mUserName = "";
        mZyeid = "";
        mToken = "";
        clearDetails();
        commit(from);
    }

    /** The session expired: the token and the user's details go, the user name stays. */
    public synchronized void clearUserData() {
        mToken = "";
        clearDetails();
        commit(mUserName);
    }

    /** Signs out: the account is forgotten and a new visitor account is asked for. */
    public void logout() {
        clearAccount();
        new RegisterRequest().register();
    }

    public void resetAccount() {
        clearAccount();
    }

    /** The app exits: the listeners go, the stored account stays. */
    public void onReset() {
        mChangeListener = null;
        AccountChangeNotifier.getInstance().clearCallbacks();
    }

    /** Asks the user centre for the signed-in user's details; without any account, for a visitor one. */
    public void refreshUserInfo() {
        if (hasCredentials()) {
            new UserInfoFetcher().requestUserInfo();
        } else if (!hasAccount()) {
            new RegisterRequest().register();
        }
    }

    /* ------------------------------------------------------------ state */

    public String getUserName() {
        return mUserName;
    }

    public boolean hasAccount() {
        return !StringUtil.isEmpty(mUserName);
    }

    public boolean hasZyEid() {
        return !StringUtil.isEmpty(mZyeid);
    }

    public String getZyeid() {
        return mZyeid;
    }

    /** A session token is held only after a sign-in (a visitor account has none). */
    public boolean hasToken() {
        return !StringUtil.isEmpty(mToken);
    }

    public boolean hasCredentials() {
        return hasAccount() && hasToken();
    }

    public boolean isLoggedIn() {
        return hasCredentials();
    }

    /** Whether an account was already stored when the app started (not a first install). */
    public boolean hasAccountFirstLoad() {
        return mHasAccountFirstLoad;
    }

    public boolean isOldUser() {
        return mHasAccountFirstLoad;
    }

    /** A company account whose company turned its switches off. */
    public boolean isRestrictedMode() {
        return !StringUtil.isEmpty(mCompanyId) && mOffSwitches;
    }

    public String getToken() {
        return mToken;
    }

    /** The session token under the names the requests send it by. */
    public String getZySid() {
        return mToken;
    }

    public String getSid() {
        return mToken;
    }

    public String getUserSSID() {
        return mToken;
    }

    public String getAccessToken() {
        return mToken;
    }

    /** The note sync sends this as its userToken. */
    public String getUserType() {
        return mToken;
    }

    public String getUserNick() {
        return mNick;
    }

    public String getUserAvatar() {
        return mAvatar;
    }

    public String getBindPhone() {
        return mBindPhone;
    }

    public String getPhone() {
        return mBindPhone;
    }

    public String getUserPhone() {
        return mBindPhone;
    }

    public String getBindWx() {
        return mBindWechat;
    }

    public boolean hasPassword() {
        return mHavePwd;
    }

    public String getCompanySign() {
        return mCompanyId;
    }

    public String getCompanyUser() {
        return mCompanyUser;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    public String getDisplayZyName() {
        return mDisplayZyName;
    }

    public String getValidity() {
        return mValidity;
    }

    /* ------------------------------------------------------------ request parameters and signing */

    /** The account part of a URL query: usr, zyeid and, when signed in, zysid. */
    public String getSessionQuery() {
        StringBuilder sb = new StringBuilder();
        sb.append("usr=").append(urlEncode(mUserName));
        sb.append("&zyeid=").append(urlEncode(mZyeid));
        if (hasToken()) {
            sb.append("&zysid=").append(urlEncode(mToken));
        }
        return sb.toString();
    }

    public String getUrlParam() {
        return getSessionQuery();
    }

    /**
     * Signs data for the user. The user's private key is issued by the user centre and is not
     * part of this source: the signature is the engine's hash over the data and the session token.
     */
    public String sign(String data) {
        return Security.hash(nonNull(data) + mToken);
    }

    public String encryptWithPriKey(String data) {
        return sign(data);
    }

    /** A parameter string with the session and its signature appended (the JS bridge's recrypt). */
    public String buildRequestParams(String params) {
        String data = nonNull(params);
        return data + (data.length() > 0 ? "&" : "") + "zysid=" + urlEncode(mToken)
                + "&zysign=" + urlEncode(encryptWithPriKey(data));
    }

    /** The key the reading records are scrambled with: one per user. */
    public String computeUserHash() {
        return MD5.getMD5(mUserName);
    }
}
