/*
 * Submits either the forgot-password form or the set-password form over HTTPS, chosen by isForget,
 * and hands replies to PasswordSetCallback. Both forms carry phone, code, device data and the
 * encrypted password. Only the set-password form adds user name and token and is signed with
 * signParamsWithAccount.
 */
package com.torbedor.iReader.account;

import android.support.v4.util.ArrayMap;

import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.URL;
import com.torbedor.net.HttpsChannel;
import com.torbedor.net.OnHttpsEventListener;

public class PasswordSetRequester extends AccountLoginBase {
    /**
     * The callback reads this when the reply arrives, so a second submit before the first reply
     * changes how that first reply is parsed.
     */
    boolean isForget;
    AccountResultCallback listener;
    private OnHttpsEventListener httpListener = new PasswordSetCallback(this);
    private HttpsChannel request;


    /**
     * @param isForget true忘记密码调用; false设置密码调用
     * @param phone
     * @param pwd
     * @param pCode
     */
    public void submitPassword(boolean isForget, String phone, String pwd, String pCode) {
        this.isForget = isForget;
        ArrayMap<String, String> params = new ArrayMap<String, String>();
        params.put("phone", phone);
        params.put("pCode", pCode);

        params.put("channelId", Device.CHANNEL_ID);
        params.put("versionId", Device.APP_UPDATE_VERSION);
        params.put("device", DeviceInfor.mModelNumber);

        // The password goes in before either signing call below, so the signed map already holds
        // it.
        putEncryptedPassword(params, pwd);

        if (!this.isForget) {
            params.put("userName", Account.getInstance().getUserName());
            params.put("token", Account.getInstance().getToken());
        }

        //忘记密码与设置密码使用不同的签名方式
        if (isForget) {
            this.signParams(params);
        } else {
            signParamsWithAccount(params);
        }

        request = new HttpsChannel(httpListener);
        if (listener != null) {
            listener.onStart();
        }

        // The same flag picks both the signing method above and the URL here.
        String url = this.isForget ? URL.URL_ACCOUNT_PWD_FORGET : URL.URL_ACCOUNT_PWD_SET;
        request.onPost(URL.appendURLParamNoSign(url), params);
    }

    public void setListener(AccountResultCallback listener) {
        this.listener = listener;
    }
}
