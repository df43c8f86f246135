/*
 * Runs third-party authorization through ThirdAuthManager and, on a successful result, passes the
 * platform's uid, token and expiry to the wrapped ThirdLoginRequest. authorize starts the flow,
 * and the result comes back through ThirdAuthCallbackAdapter into onAuthResult.
 */
package com.torbedor.iReader.account;

import android.content.Context;

import com.torbedor.iReader.thirdAuthor.ThirdAuthCallback;
import com.torbedor.iReader.thirdAuthor.ThirdAuthManager;
import com.torbedor.iReader.thirdAuthor.ThirdAuthResult;
import com.torbedor.iReader.tools.LOG;

/** 第三方认证辅助类 (微信/微博/QQ登录、绑定 通用) */
public class ThirdAuthHelper {

    private ThirdLoginRequest loginRequest;
    private ThirdAuthCallback authCallback = new ThirdAuthCallbackAdapter(this);

    public ThirdAuthHelper(ThirdLoginRequest request) {
        loginRequest = request;
    }

    public void authorize(Context ctx, String type) {
        ThirdAuthManager.authorize(ctx, type, authCallback);
    }

    final void onAuthResult(String authorType, int code, ThirdAuthResult rs, String reason) {
        // lt is 2 for "weixin" and 0 for every other type; it is passed as the second argument of
        // onThirdAuthSuccess.
        int lt = 0;
        if (authorType.equals("weixin"))
            lt = 2;

        // Only code 1 continues; any other code, and its reason, is dropped here without a
        // callback.
        if (code == 1) {
            final String uid = rs.uid;
            final String aToken = rs.token;
            // expires is converted to a String before it is logged and forwarded.
            final String expires = String.valueOf(rs.expires);
            LOG.I("Author", "authorType:" + authorType + " uid:" + uid
                    + " expires:" + expires);

            if (loginRequest != null) loginRequest.onThirdAuthSuccess(authorType, lt, uid, aToken, expires);
        }
    }
}
