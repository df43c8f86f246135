package com.torbedor.iReader.account.Login.ui;

/**
 * Constants of the login screens.
 */
public class LoginUiConstants {

    /** The third-party sign-in channels the login page offers. */
    public enum LoginChannel {
        weixin
    }
}
