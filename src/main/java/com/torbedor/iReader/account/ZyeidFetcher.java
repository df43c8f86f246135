/*
 * Requests a zyeid for a user name and, when the response carries both a user name and a zyeid,
 * saves them through Account.saveZyeid. Requests are throttled across all instances by a static
 * last-request time. ZyeidHttpListener passes each response body to parseZyeidResponse.
 */
package com.torbedor.iReader.account;

import android.support.v4.util.ArrayMap;

import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.tools.StringUtils;
import com.torbedor.net.HttpsChannel;
import com.torbedor.net.OnHttpsEventListener;

import java.util.Map;

import org.json.JSONObject;

public class ZyeidFetcher {
    /**
     * 2 * 60 * 1000 = 120000 ms, i.e. two minutes.
     */
    private static final int MIN_INTERVAL = 2 * 60 * 1000;
    private static long lastRequestTime;
    private int errorCode;
    private HttpsChannel httpTask;

    public void requestZyeid(String userName) {
        long currTime = System.currentTimeMillis();
        // A throttled call is dropped, not queued. E.g. a last request 90000 ms ago gives 90000 <
        // 120000, so it returns. abs also throttles when the clock moved back by less than two
        // minutes.
        if (Math.abs(currTime - lastRequestTime) < MIN_INTERVAL) {
            return;
        }
        // Recorded before posting, so even a failed request blocks new ones for two minutes.
        lastRequestTime = currTime;
        OnHttpsEventListener listener = new ZyeidHttpListener(this);
        this.httpTask = new HttpsChannel(listener);
        Map<String, String> params = buildZyeidParams(userName);
        String url = URL.URL_ACCOUNT_ZYEID;
        url = URL.appendURLParamNoSign(url);
        httpTask.onPost(url, params);
    }

    private Map<String, String> buildZyeidParams(String userName) {
        ArrayMap<String, String> params = new ArrayMap<String, String>();
        params.put(AccountKeys.USER_NAME, userName);
        AccountLoginBase.signParams(params);
        return params;
    }

    /**
     * Returns false on a nonzero code, on an empty user name or zyeid, or on any exception.
     */
    final boolean parseZyeidResponse(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            errorCode = jsonObject.getInt(AccountKeys.CODE);
            if (errorCode != 0) {
                return false;
            }
            JSONObject body = jsonObject.getJSONObject(AccountKeys.BODY);
            String userName = body.optString(AccountKeys.USER_NAME, "");
            String zyeid = body.optString(AccountKeys.ZYEID, "");
            if (StringUtils.isEmpty(userName) || StringUtils.isEmpty(zyeid)) {
                return false;
            }
            Account.getInstance().saveZyeid(userName, zyeid);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
