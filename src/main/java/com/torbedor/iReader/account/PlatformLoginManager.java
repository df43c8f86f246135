/*
 * Starts a third-party platform login or bind. login validates its inputs, marks the request time,
 * builds an encrypted and signed parameter map, and posts it over HTTPS. PlatformLoginHttpListener
 * then handles the response using this manager's bindMode, error fields and resultCallback. Each
 * login call replaces httpTask, and its markRequestTime makes responses to earlier calls stale.
 */
package com.torbedor.iReader.account;

import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.tools.CryptoUtils;
import com.torbedor.iReader.tools.RsaUtils;
import com.torbedor.net.HttpsChannel;
import com.torbedor.net.OnHttpsEventListener;

import java.util.Map;

import org.json.JSONObject;

/**
 * bindMode selects the bind endpoint and account-signed parameters instead of login. resultCallback
 * receives every outcome.
 */
public class PlatformLoginManager extends AccountLoginBase {
    boolean bindMode = false;
    private HttpsChannel httpTask;
    private OnHttpsEventListener httpListener = new PlatformLoginHttpListener(this);
    /**
     * Package-private so PlatformLoginHttpListener can report through it.
     */
    LoginResultCallback resultCallback;

    public PlatformLoginManager() {
    }

    public void setBindMode(boolean bindMode) {
        this.bindMode = bindMode;
    }

    public void login(String platform, int authType, String uid, String authToken, String expires) {
        login(platform, authType, uid, authToken, expires, null, null);
    }

    public void login(String platform, int authType, String uid, String authToken, String expires, String valueA, String valueB) {
        // An empty platform, uid or token calls only onFailure, with no onStart and no time mark;
        // expires is not checked.
        if (TextUtils.isEmpty(platform) || TextUtils.isEmpty(uid)
                || TextUtils.isEmpty(authToken)) {
            if (resultCallback != null) {
                resultCallback.onFailure();
            }
            return;
        }
        // Marked before the parameters are built, so any request still in flight becomes stale
        // from this point.
        markRequestTime();
        Map<String, String> params = buildLoginParams(platform, authType, uid, authToken, expires, valueA, valueB);
        httpTask = new HttpsChannel(httpListener);
        if (resultCallback != null) {
            resultCallback.onStart();
        }
        // bindMode is read again here, after buildLoginParams already used it to choose signing,
        // so both must see the same value for one call.
        String url = bindMode ? URL.URL_ACCOUNT_PLATFORM_BIND : URL.URL_ACCOUNT_PLATFORM_LOGIN;
        httpTask.onPost(URL.appendURLParamNoSign(url), params);
    }

    /**
     * This overloads the inherited setCallback(IAccountChangeCallback). That one sets the veto
     * callback used by parseLoginResult; this one sets the result callback.
     */
    public void setCallback(LoginResultCallback listener) {
        resultCallback = listener;
    }

    /**
     * Uses the same hybrid encryption as putEncryptedPassword for the auth fields. Device,
     * channel, version and user name are sent in clear. In bind mode the access token is added
     * before signing, so the signature covers it.
     */
    private Map<String, String> buildLoginParams(String platform, int authType, String uid, String authToken, String expires, String valueA, String valueB) {
        Map<String, String> params = new ArrayMap<String, String>();

        try {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put(AccountKeys.PKG_NAME, DeviceInfor.getApkPackageName());
            jsonObj.put(AccountKeys.PLATFORM, platform);
            jsonObj.put(AccountKeys.AUTH_MODE, authType);
            jsonObj.put(AccountKeys.UID, uid);
            jsonObj.put(AccountKeys.AUTH_TOKEN, authToken);

            String data = jsonObj.toString();
            String aesKey = CryptoUtils.generateKey();
            String encryptedKey = RsaUtils.encrypt(aesKey,
                    "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDK4eB6nUMQKpRJim9NFCTHgkQMDFIkW181RHhsqYq1hf5ZmHkyDdlDKZJJB8rpnAfZZV4VkX+PNli/+F0OZr7H/0bXmqUqchvb0ZyfB1D2YzQ8gReUHyo+s/IWfHA0xcHqN/leLF7zIarBn6guIE+Fspjn7Fgp5fYit0Uvuy/PSQIDAQAB");

            JSONObject dataObj = new JSONObject();
            dataObj.put("aesKey", encryptedKey);
            dataObj.put("data", CryptoUtils.encrypt(data, aesKey));
            String encryptedData = dataObj.toString();
            params.put(AccountKeys.DATA, encryptedData);
            params.put(AccountKeys.IMEI, DeviceInfor.getIMEI());
            params.put(AccountKeys.CHANNEL_ID, Device.CHANNEL_ID);
            params.put(AccountKeys.VERSION_ID, Device.APP_UPDATE_VERSION);
            params.put(AccountKeys.DEVICE, DeviceInfor.mModelNumber);
            params.put(AccountKeys.USER_NAME, Account.getInstance().getUserName());
            if (bindMode) {
                params.put(AccountKeys.TOKEN, Account.getInstance().getAccessToken());
                signParamsWithAccount(params);
            } else {
                signParams(params);
            }
            return params;
        } catch (Exception e) {
        }

        // Any exception while building is swallowed and yields null.
        return null;
    }
}
