/*
 * Fetches the logged-in user's profile over HTTPS and copies it into Account. requestUserInfo
 * builds a sorted, timestamped parameter map signed through Account and sends it. The reply
 * reaches handleResponse, which parses it with parseUserInfo and passes the Bundle to the
 * listener. parseUserInfo can also be called on its own: on success it updates Account and returns
 * true, and otherwise it writes jsonCode and jsonMsg into the given Bundle.
 */
package com.torbedor.iReader.account;

import android.os.Bundle;

import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.tools.Util;
import com.torbedor.net.HttpsChannel;

import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONObject;

/**获取与设置用户信息的助手类*/
public class UserInfoFetcher {
    private HttpsChannel request;
    /**
     * Package-visible for UserInfoCallback2, which reports event-0 failures to it directly.
     */
    BundleResultCallback listener;

    public void requestUserInfo() {
        Map<String, String> params = buildUserInfoParams();
        request = new HttpsChannel(new UserInfoCallback2(this));
        if (listener != null) {
            listener.onFinish();
        }
        request.onPost(URL.appendURLParamNoSign(URL.URL_ACCOUNT_USER_INFO), params);
    }

    /**
     * Does nothing before the first request; after that it cancels only the most recent channel.
     */
    public void cancelRequest() {
        if (request != null) {
            request.cancel();
        }
    }

    public void setListener(BundleResultCallback listener) {
        this.listener = listener;
    }

    protected Map<String, String> buildUserInfoParams() {
        // The TreeMap keeps the keys sorted for getSortedParamStr. sign is put only after that
        // string is built, so it is not part of the signed text.
        SortedMap<String, String> params = new TreeMap<String, String>();
        params.put("userName", Account.getInstance().getUserName());
        params.put("token", Account.getInstance().getToken());
        params.put("imei", DeviceInfor.getIMEI());
        params.put("device", DeviceInfor.mModelNumber);
        // The millisecond timestamp makes the signed string differ from one call to the next.
        params.put("timestamp", String.valueOf(System.currentTimeMillis()));
        String paramStr = Util.getSortedParamStr(params);
        params.put("sign", Account.getInstance().sign(paramStr));
        return params;
    }

    protected boolean handleResponse(String response) {
        // The Bundle stays empty on success, because only the failure path writes jsonCode and
        // jsonMsg into it.
        Bundle bundle = new Bundle();
        boolean ok = parseUserInfo(response, bundle);
        if (listener != null) {
            listener.onResult(ok, bundle);
        }
        return ok;
    }

    public static boolean parseUserInfo(String response, Bundle bundle) {
        // code starts at 0, so a failure before code is read is reported as jsonCode 0 with an
        // empty msg. For example, malformed JSON gives jsonCode 0, jsonMsg "" and false.
        int code = 0;
        String msg = "";
        try {
            JSONObject json = new JSONObject(response);
            code = json.getInt("code");
            if (code == 0) {
                // getJSONObject throws when a key is missing, so a code-0 reply without body or
                // usrMsg ends in the catch and returns false with jsonCode 0.
                JSONObject body = json.getJSONObject("body");
                if (body != null) {
                    //更新个人中心信息
                    JSONObject usrMsg = body.getJSONObject("usrMsg");
                    if (usrMsg != null) {
                        String nick = usrMsg.optString("nick");
                        String avatar = usrMsg.optString("avatar");
                        String bindPhone = usrMsg.optString("bindPhone");
                        String bindWx = usrMsg.optString("bindWechat");
                        // optBoolean gives false when havePwd is absent, and the optString reads
                        // above give empty strings for missing keys.
                        boolean havePwd = usrMsg.optBoolean("havePwd");

                        String zyeid = usrMsg.optString("zyeid");

                        String companyTitle = "";
                        String companyTitlePrefix = "";
                        String companyUserName = "";
                        boolean companyShow = false;
                        // These defaults are used when companyInfo is absent, so the company
                        // Bundle gets all five keys either way.
                        String companyId = "";

                        //公司信息
                        JSONObject companyInfoJSON = usrMsg.optJSONObject("companyInfo");
                        if (companyInfoJSON != null) {
                            companyTitle = companyInfoJSON.optString("displayName", "");
                            companyTitlePrefix = companyInfoJSON.optString("displayZyName", "");
                            companyUserName = companyInfoJSON.optString("companyUser", "");
                            companyShow = companyInfoJSON.optBoolean("offSwitches", false);
                            companyId = companyInfoJSON.optString("companyId", "");
                        }

                        Bundle companyBundle = new Bundle();
                        companyBundle.putString("displayName", companyTitle);
                        companyBundle.putString("displayZyName", companyTitlePrefix);
                        companyBundle.putString("companyUser", companyUserName);
                        companyBundle.putBoolean("offSwitches", companyShow);
                        companyBundle.putString("companyId", companyId);

                        // The user name passed back is the one Account already holds, so this
                        // update stays on the current user.
                        Account.getInstance().updateUserInfo(
                                Account.getInstance().getUserName(),
                                avatar,
                                nick,
                                bindPhone,
                                havePwd,
                                bindWx,
                                null,
                                companyBundle);

                        //更新zyeID
                        Account.getInstance().updateZyeid(Account.getInstance().getUserName(), zyeid);

                        return true;
                    }
                }
            } else {
                // Only a non-zero code reads msg. For example, {"code":3,"msg":"x"} yields
                // jsonCode 3, jsonMsg "x" and a false return.
                msg = json.optString("msg");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // A null bundle is accepted; the failure is then reported only through the false return.
        if (bundle != null) {
            bundle.putInt("jsonCode", code);
            bundle.putString("jsonMsg", msg);
        }
        return false;
    }

}
