package com.torbedor.iReader.account;

/**
 * The login page's click events, sent through LoginStatistics.
 */
public class AccountStatistics {

    public static void onWeixinLoginClick() {
        LoginStatistics.reportWechatLogin();
    }

    /** The close button of the login page: the visitor goes on without signing in. */
    public static void logClick() {
        LoginStatistics.reportIncognitoLogin();
    }

    /** A password sign-in was submitted; flag carries the phone as the event's id. */
    public static void logLoginResult(boolean isSuccess, String uid) {
        LoginStatistics.reportPhoneLogin(true, uid);
    }
}
