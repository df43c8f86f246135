/*
 * Runs platform authorization through ThirdAuthManager. On status 1 it passes the returned uid,
 * token and expiry to PlatformLoginManager.login, using the platform name reported back.
 */
package com.torbedor.iReader.account;

import android.content.Context;

import com.torbedor.iReader.thirdAuthor.ThirdAuthCallback;
import com.torbedor.iReader.thirdAuthor.ThirdAuthManager;
import com.torbedor.iReader.thirdAuthor.ThirdAuthResult;
import com.torbedor.iReader.tools.LOG;

public class ThirdAuthorLoginHelper {
    private PlatformLoginManager loginManager;
    private ThirdAuthCallback listener = new ThirdAuthorListenerAdapter(this);

    public ThirdAuthorLoginHelper(PlatformLoginManager loginTask) {
        this.loginManager = loginTask;
    }

    public void login(Context context, String platform) {
        ThirdAuthManager.authorize(context, platform, listener);
    }

    final void onAuthResult(String authorType, int status, ThirdAuthResult result, String errMsg) {
        // authType is 2 only for "weixin" and 0 for every other platform. Any status other than 1
        // ends here without calling the login manager, so its callback hears nothing.
        int authType = authorType.equals("weixin") ? 2 : 0;
        if (status == 1) {
            String uid = result.uid;
            String authToken = result.token;
            String expires = String.valueOf(result.expires);
            LOG.I("Author", "authorType:" + authorType + " uid:" + uid + " expires:" + expires);
            if (loginManager != null) {
                loginManager.login(authorType, authType, uid, authToken, expires);
            }
        }
    }
}
