/*
 * Requests an SMS verification code: requestCode builds a signed parameter map and posts it
 * through CacheNetHelper with a SmsCodeCallback, and that callback calls parseResult, which fills
 * code, msg, interval, remains and pCode before the listener is notified. The result fields are
 * package-visible so the callback can read them.
 */
package com.torbedor.iReader.account;

import android.support.v4.util.ArrayMap;

import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.URL;
import com.torbedor.net.CacheNetHelper;

import org.json.JSONObject;

/** 请求短信验证码 */
public class SmsCodeRequest {

    public static final int RESULT_OK = 0;
    public static final int RESULT_FAIL = 1;

    private CacheNetHelper httpTask;
    SmsCodeListener listener;
    int code;
    String msg;
    int interval;
    int remains;
    String pCode;

    /**
     * Static count of requestCode calls in this process across all instances, sent as times; it
     * goes up before sending, even if the request later fails.
     */
    public static int sendCount;

    public void requestCode(String phone, int sendType, int smsType) {
        ++sendCount;

        ArrayMap<String, String> map = new ArrayMap<>();
        map.put("device", DeviceInfor.mModelNumber);
        map.put("times", String.valueOf(sendCount));
        map.put("channelId",Device.CHANNEL_ID);
        map.put("versionId", Device.APP_UPDATE_VERSION);
        map.put("imei",DeviceInfor.getIMEI());
        map.put("phone", phone );
        map.put("sendType",String.valueOf(sendType));
        // smsType is put after signing, so it is sent but not covered by the timestamp and sign.
        BaseAccountRequest.signParams(map);

        map.put("smsType", String.valueOf(smsType));

        httpTask = new CacheNetHelper(new SmsCodeCallback(this, smsType));

        // onRequestStart fires after the task is built but before the post.
        if (listener != null) {
            listener.onRequestStart();
        }

        //设置参数
		String url = URL.appendURLParamNoSign(URL.URL_ACCOUNT_PCODE_GET);
        httpTask.onPost(url, map);
    }

    public void setListener(SmsCodeListener listener) {
        this.listener = listener;
    }

    /**
     * Malformed text returns false; fields parsed before the failure keep their new values. A
     * missing body reads as an empty one. interval and remains default to 120.
     */
    boolean parseResult(String rst) {
        try {
            JSONObject j = new JSONObject(rst);
            code = j.getInt("code");
            msg = j.optString("msg");
            JSONObject block = j.optJSONObject("body");
            if (block == null) {
                block = new JSONObject();
            }
            interval = block.optInt("interval", 120);
            remains = block.optInt("remains", 120);
            pCode = block.optString("pCode");

            // Only code 0 counts as success; the fields are still filled for a non-zero code, so
            // the listener gets the server's msg.
            return code == 0;
        } catch (Exception e) {
        }
        return false;
    }

}
