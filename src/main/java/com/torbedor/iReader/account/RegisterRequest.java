/*
 * Registers the device as an account. register limits how often it runs, builds a signed map of
 * channel, version and device model, and posts it with CacheNetHelper, whose result goes to
 * AccountResultListener. parseRegisterResult reads the reply, stores the anonymous flower name,
 * lets the account-change callback veto, and sets the new user as the login account.
 */
package com.torbedor.iReader.account;

import android.support.v4.util.ArrayMap;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.net.CacheNetHelper;

import java.util.Map;

import org.json.JSONObject;

public class RegisterRequest extends BaseAccountRequest {
    /**
     * Two minutes, 120000 ms, applied to all instances through the static lastRegisterTime.
     */
    private static final int TIMEOUT_MS = 2 * 60 * 1000;
    private static long lastRegisterTime;

    private CacheNetHelper httpTask;

    public void register() {
        long now = System.currentTimeMillis();
        // Math.abs puts a clock moved backwards inside the window too. Example: last call at
        // 1,000,000 ms and now 1,060,000 ms gives 60,000 < 120,000, so nothing is sent, and the
        // skipped call leaves lastRegisterTime unchanged.
        if (Math.abs(now - lastRegisterTime) < TIMEOUT_MS) {
            return;
        }
        // The time is recorded before the request is sent, so a failed request still blocks
        // retries for two minutes.
        lastRegisterTime = now;
        updateLastTime();

        httpTask = new CacheNetHelper(new AccountResultListener(this));
        //设置参数
        Map<String, String> map = buildParams();
        String url = URL.appendURLParamNoSign(URL.URL_ACCOUNT_REGIST);
        httpTask.onPost(url, map);
    }

    private Map<String, String> buildParams() {
        ArrayMap<String, String> map = new ArrayMap<>();
        map.put("channelId", Device.CHANNEL_ID);
        map.put("versionId", Device.APP_UPDATE_VERSION);
        map.put("device",DeviceInfor.mModelNumber);

        signParams(map);

        return map;
    }

    boolean parseRegisterResult(String rst) {
        try {
            JSONObject jb = new JSONObject(rst);

            code = jb.getInt("code");
            // Unlike parseResponse, msg is not read, so it keeps any earlier value.
            if (code != 0) return false;

            JSONObject body = jb.getJSONObject("body");
            String userName = body.optString("userName", "");
            String zyeid = body.optString("zyeid", "");
            String flowerName = body.optString("flowerName","");
            
            // Both userName and zyeid are required; a reply missing either counts as failure even
            // with code 0.
            if (StringUtil.isEmpty(userName) ||
                    StringUtil.isEmpty(zyeid)) {
                return false;
            }
            
            //未登录的账号添加一个匿名别名
            SPHelper.getInstance().setString("unloginFlowerName", flowerName);
            
            // flowerName has already been stored, so it stays saved even when the callback vetoes
            // the change.
            if (accountChangeCallback != null && !accountChangeCallback
                    .onBeforeAccountChange(Account.getInstance().getUserName(), userName)) {

                return false;
            }

            Account.getInstance().setLoginAccount(userName, zyeid);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

}
