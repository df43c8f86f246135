/*
 * Stand-in for the third-party sign-in SDKs (WeChat, Weibo, QQ), which are not part of this
 * source: what an authorization gives back.
 */
package com.torbedor.iReader.thirdAuthor;

public class ThirdAuthResult {
    public String uid;
    public String token;
    public long expires;
}
