package com.torbedor.iReader.account;

import android.app.Activity;

/**
 * The login entry under the names the older screens call it by; LoginHelper does the work.
 */
public class AccountHelper {

    public static int onFinish(boolean success) {
        return LoginHelper.onLoginFinished(success);
    }

    /** Runs the action at once when signed in, otherwise after a successful sign-in. */
    public static void doAfterLogin(Activity activity, Runnable action, int resultCode, int delay,
                                    boolean isNew, AccountEntrance entrance) {
        LoginHelper.loginIfNeeded(activity, action, resultCode, delay, isNew, entrance);
    }

    /**
     * Before publishing (type, content): needs a signed-in user with a bound phone. The server
     * check of LoginHelper covers both; its failure without network runs failNoNet.
     */
    public static void checkAccountAuth(String type, Runnable success, Runnable failNoNet, String loginPrompt,
                                        String bindPhonePrompt, String content, Runnable failCensor) {
        LoginHelper.checkLoginAndPhone(success, failNoNet, bindPhonePrompt);
    }
}
