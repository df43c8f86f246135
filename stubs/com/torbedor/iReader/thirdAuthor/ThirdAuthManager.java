/*
 * Stand-in for the third-party sign-in SDKs (WeChat, Weibo, QQ), which are not part of this
 * source. No sign-in service is installed here, so every authorization answers "not authorized".
 */
package com.torbedor.iReader.thirdAuthor;

import android.content.Context;

public class ThirdAuthManager {

    public static final int CODE_AUTHORIZED = 1;
    public static final int CODE_UNAVAILABLE = 0;

    public static void authorize(Context context, String platform, ThirdAuthCallback callback) {
        if (callback != null) {
            callback.onAuthResult(platform, CODE_UNAVAILABLE, null, "no " + platform + " sign-in service");
        }
    }
}
