/*
 * Sends the account register, login and third-party login POSTs over HTTPS and routes every reply
 * through one shared AccountLoginCallback. Each public entry point returns silently on empty
 * required input, calls markRequestTime, builds and signs a parameter map, sets the login type
 * where it applies, replaces the request channel, calls listener.onStart and then posts. Because
 * the callback checks isRequestCurrent first, only replies that pass that check reach the
 * BindResultCallback given to setListener.
 */
package com.torbedor.iReader.account;

import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.URL;
import com.torbedor.net.HttpsChannel;
import com.torbedor.net.OnHttpsEventListener;

import java.util.Map;

/**
 * All requests share httpListener, which checks isRequestCurrent before reporting a reply.
 */
public class AccountLoginRequester extends AccountLoginBase {
    private HttpsChannel request;
    /**
     * One callback instance is shared by every request this object sends, and it reads listener,
     * errorCode and errorMsg back from this object.
     */
    private OnHttpsEventListener httpListener = new AccountLoginCallback(this);
    /**
     * Package-visible so AccountLoginCallback can read it; when null, replies are still parsed but
     * nobody is told the result.
     */
    BindResultCallback listener;

    /***
     * 注册
     *
     * @param phone
     * @param pCode
     * @param pwd
     */
    public void register(String phone, final String pCode, final String pwd) {
        if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(pwd) || TextUtils.isEmpty(pwd)) {
            return;
        }
        // The request is stamped before anything is sent, and the shared callback consults
        // isRequestCurrent before reporting any reply.
        this.markRequestTime();
        String url = URL.appendURLParamNoSign(URL.URL_ACCOUNT_PWD_REGIST);
        Map<String, String> params = new ArrayMap<String, String>();
        params.put("phone", phone);
        params.put("channelId", Device.CHANNEL_ID);
        params.put("versionId", Device.APP_UPDATE_VERSION);
        params.put("imei", DeviceInfor.getIMEI());
        params.put("device", DeviceInfor.mModelNumber);
        params.put("pCode", pCode);
        params.put("userName", Account.getInstance().getUserName());
        // The password is added before signParams runs, so it is already in the map that gets
        // signed.
        putEncryptedPassword(params, pwd);

        this.signParams(params);

        // Register records login type 2, the same value that password login uses below.
        setLoginType(2);
        // Each call makes a new channel; the previous one is only replaced here, not cancelled.
        request = new HttpsChannel(httpListener);
        if (listener != null) {
            listener.onStart();
        }
        request.onPost(url, params);
    }

    public void login(boolean isPasswordLogin, String phone, final String passwordOrPcode) {
        if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(passwordOrPcode)) {
            return;
        }
        markRequestTime();

        // Password login and code login post to different URLs, and the login type recorded below
        // is 2 or 1 to match.
        String url = URL.appendURLParamNoSign(isPasswordLogin ? URL.URL_ACCOUNT_PWD_LOGIN : URL.URL_ACCOUNT_PHONENUM_LOGIN);
        Map<String, String> params = buildLoginParams(isPasswordLogin, phone, passwordOrPcode);


        setLoginType(isPasswordLogin ? 2 : 1);
        request = new HttpsChannel(httpListener);
        if (listener != null) {
            listener.onStart();
        }

        request.onPost(url, params);
    }

    /**
     * 第三方导入账户登录
     *
     * @param thirdName
     * @param thirdToken
     * @param thirdId
     * @param extra
     */
    public void companyLogin(final String thirdName, final String thirdToken, final String thirdId, String extra) {
        if (TextUtils.isEmpty(thirdName) || TextUtils.isEmpty(thirdId)) {
            return;
        }
        markRequestTime();

        String url = URL.appendURLParamNoSign(URL.URL_ACCOUNT_COMPANY_LOGIN);
        if (!TextUtils.isEmpty(extra)) {
            // extra is appended as given, e.g. a base URL U with extra "a=1" becomes U&a=1; a null
            // or empty extra leaves the URL unchanged.
            url = url + "&" + extra;
        }
        // This path makes no setLoginType call, so whatever login type was set before stays in
        // place.
        Map<String, String> params = buildCompanyParams(thirdName, thirdToken, thirdId);


        request = new HttpsChannel(httpListener);
        if (listener != null) {
            listener.onStart();
        }

        request.onPost(url, params);
    }

    /**
     * Unlike buildLoginParams, this map carries no phone; the third-party name, id and token
     * identify the user instead.
     */
    private Map<String, String> buildCompanyParams(String companyUser, String token, String companyId) {
        Map<String, String> mParams = new ArrayMap<String, String>();

        mParams.put("channelId", Device.CHANNEL_ID);
        mParams.put("versionId", Device.APP_UPDATE_VERSION);
        mParams.put("imei", DeviceInfor.getIMEI());
        mParams.put("device", DeviceInfor.mModelNumber);
        mParams.put("companyUser", companyUser);
        mParams.put("companyId", companyId);
        mParams.put("token", token);
        mParams.put("device", DeviceInfor.mModelNumber);
        signParams(mParams);
        //在签名之后加入
        mParams.put("tokenVersion","1");
        return mParams;
    }

    public void setListener(BindResultCallback listener) {
        this.listener = listener;
    }

    /**
     * Password login sends the encrypted password, while code login sends pCode plus the stored
     * user name. In both cases signParams runs last, after every other key is in place.
     */
    private Map<String, String> buildLoginParams(boolean isPasswordLogin, String phone, final String passwordOrPcode) {
        Map<String, String> mParams = new ArrayMap<String, String>();

        mParams.put("phone", phone);
        mParams.put("channelId", Device.CHANNEL_ID);
        mParams.put("versionId", Device.APP_UPDATE_VERSION);
        mParams.put("imei", DeviceInfor.getIMEI());
        mParams.put("device", DeviceInfor.mModelNumber);

        if (isPasswordLogin) {
            putEncryptedPassword(mParams, passwordOrPcode);
        } else {
            mParams.put("pCode", passwordOrPcode);
            mParams.put("userName", Account.getInstance().getUserName());
        }
        signParams(mParams);
        return mParams;
    }

}
