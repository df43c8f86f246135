package com.torbedor.iReader.account;

import android.content.Context;

import com.torbedor.iReader.thirdAuthor.ThirdAuthorListener;
import com.torbedor.iReader.thirdAuthor.ThirdAuthorManager;
import com.torbedor.iReader.thirdAuthor.ThirdAuthorResult;
import com.torbedor.iReader.tools.LOG;

public class ThirdAuthorLoginHelper {
    private PlatformLoginManager loginManager;
    private ThirdAuthorListener listener = new ThirdAuthorListenerAdapter(this);

    public ThirdAuthorLoginHelper(PlatformLoginManager loginTask) {
        this.loginManager = loginTask;
    }

    public void login(Context context, String platform) {
        ThirdAuthorManager.authorize(context, platform, listener);
    }

    /**
     * Only status 1 starts a platform login, and other statuses are dropped. authorType must be
     * non-null: "weixin" maps to authType 2 and anything else to 0.
     */
    final void onAuthResult(String authorType, int status, ThirdAuthorResult result, String errMsg) {
        int authType = authorType.equals("weixin") ? 2 : 0;
        if (status == 1) {
            String uid = result.uid;
            String authToken = result.accessToken;
            String expires = String.valueOf(result.expires);
            LOG.I("Author", "authorType:" + authorType + " uid:" + uid + " expires:" + expires);
            // Without a login manager a successful authorization goes nowhere.
            if (loginManager != null) {
                loginManager.login(authorType, authType, uid, authToken, expires);
            }
        }
    }
}
