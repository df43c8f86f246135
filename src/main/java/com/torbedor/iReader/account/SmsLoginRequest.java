package com.torbedor.iReader.account;

/**
 * Sets the password of the signed-in user (changePasswd) or resets a forgotten one, which signs
 * the phone's user in, with the SMS code sent to the phone; over PasswordSetRequester.
 */
public class SmsLoginRequest extends PasswordSetRequester {

    public void setCallback(SmsLoginCallback callback) {
        setListener(callback);
    }

    public void login(boolean changePasswd, String phone, String password, String code) {
        submitPassword(!changePasswd, phone, password, code);
    }
}
