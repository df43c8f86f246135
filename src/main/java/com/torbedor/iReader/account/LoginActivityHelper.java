package com.torbedor.iReader.account;

import android.app.Activity;

/**
 * The login entry under the names the screens and the shelf sync call it by; LoginHelper does the
 * work.
 */
public class LoginActivityHelper {

    /** Runs the action at once when signed in, otherwise after a successful sign-in. */
    public static void startLoginIfNeeded(Activity activity, Runnable action, int resultCode, int delay,
                                          boolean isNew, AccountEntrance entrance) {
        LoginHelper.loginIfNeeded(activity, action, resultCode, delay, isNew, entrance);
    }

    /** Called by the login page when it is done; the result code LoginHelper hands back. */
    public static int handleLoginResult(boolean success) {
        return LoginHelper.onLoginFinished(success);
    }

    public static int getFinishDelay(boolean success) {
        return LoginHelper.onLoginFinished(success);
    }

    public static void showLoginPage(Activity activity) {
        LoginHelper.login(activity);
    }

    public static void startLogin(Activity activity) {
        LoginHelper.login(activity);
    }

    /** Runs the action now when signed in; otherwise opens the login page and runs it after. */
    public static void runAfterLogin(Runnable action) {
        if (Account.getInstance().isLoggedIn()) {
            action.run();
        } else {
            LoginHelper.loginThen(com.torbedor.iReader.app.APP.getCurrActivity(), action);
        }
    }
}
