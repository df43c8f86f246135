/*
 * Stand-in for the third-party sign-in SDKs' configuration (the app ids registered with WeChat,
 * Weibo, QQ), which is not part of this source: no platform is registered, so every id is empty.
 */
package com.torbedor.iReader.thirdAuthor;

import android.content.Context;

public class ThirdAuthorConfig {

    public static String getAppId(Context context, String platform) {
        return "";
    }
}
