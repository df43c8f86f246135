package com.torbedor.iReader.account;

import android.app.Activity;

/**
 * Opens the login page and reports its outcome to the callback; LoginHelper does the work.
 */
public class AccountLoginHelper {

    public static void login(Activity activity, LoginHelper.LoginCallback callback) {
        LoginHelper.loginWithCallback(activity, 0, callback);
    }
}
