/*
 * Stand-in for the third-party sign-in SDKs (WeChat, Weibo, QQ), which are not part of this
 * source: the callback the sign-in services answer through.
 */
package com.torbedor.iReader.thirdAuthor;

public interface ThirdAuthCallback {
    /** code 1 = authorized (rs holds the user), anything else = not authorized (reason says why). */
    void onAuthResult(String platform, int code, ThirdAuthResult rs, String reason);
}
