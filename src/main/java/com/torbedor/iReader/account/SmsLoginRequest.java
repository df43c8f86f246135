package com.torbedor.iReader.account;

/**
 * Resets the password with the SMS code sent to the phone, which signs the phone's user in
 * (forgetPasswd: the set-password page of a sign-in by code), or sets the password of the
 * signed-in user; over PasswordSetRequester.
 */
public class SmsLoginRequest extends PasswordSetRequester {

    public void setCallback(SmsLoginCallback callback) {
        setListener(callback);
    }

    public void login(boolean forgetPasswd, String phone, String password, String code) {
        submitPassword(forgetPasswd, phone, password, code);
    }
}
