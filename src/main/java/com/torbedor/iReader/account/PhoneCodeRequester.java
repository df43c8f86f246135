/*
 * Requests an SMS verification code over HTTPS and parses the reply's code, msg, interval, remains
 * and pCode into package fields that PhoneCodeCallback reads. Each request gets its own callback,
 * which carries that request's send type.
 */
package com.torbedor.iReader.account;

import android.support.v4.util.ArrayMap;

import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.URL;
import com.torbedor.net.HttpsChannel;

import org.json.JSONObject;

public class PhoneCodeRequester {
    public static final int SEND_TYPE_NORMAL = 0;
    public static final int SEND_TYPE_RESEND = 1;

    String message;
    int code;
    int interval;
    int remains;

    String pCode;

    private HttpsChannel request;
    ExtendedResultCallback listener;

    //发送的总数
    public static int sendCount = 0;

    public PhoneCodeRequester() {

    }


    public void requestPcode(String phone, int sendType, int type) {
        ArrayMap<String, String> params = new ArrayMap<String, String>();
        params.put("device", DeviceInfor.mModelNumber);
        params.put("times", String.valueOf(++sendCount));
        params.put("channelId", Device.CHANNEL_ID);
        params.put("versionId", Device.APP_UPDATE_VERSION);
        params.put("imei", DeviceInfor.getIMEI());
        params.put("phone", phone);
        params.put("sendType", String.valueOf(sendType));
        // smsType is put after signParams, so it is not in the map when signing runs.
        AccountLoginBase.signParams(params);
        params.put("smsType", String.valueOf(type));
        request = new HttpsChannel(new PhoneCodeCallback(this, sendType));
        if (listener != null) {
            listener.onStart();
        }
        String url = URL.URL_ACCOUNT_PCODE_GET;
        request.onPost(URL.appendURLParamNoSign(url), params);
    }

    public void setListener(ExtendedResultCallback listener) {
        this.listener = listener;
    }

    /**
     * Returns true only for code 0. A missing body is replaced by an empty object, so interval and
     * remains fall back to 120 and pCode to an empty string. A missing code or invalid JSON
     * returns false and leaves the earlier code and message in place.
     */
    boolean parseResponse(String response) {
        try {
            JSONObject json = new JSONObject(response);
            code = json.getInt("code");
            message = json.optString("msg");
            JSONObject body = json.optJSONObject("body");
            if (body == null) {
                body = new JSONObject();
            }

            this.interval = body.optInt("interval", 120);
            this.remains = body.optInt("remains", 120);

            this.pCode = body.optString("pCode");

            return code == 0;
        } catch (Exception e) {
            return false;
        }
    }
}
