package com.torbedor.iReader.account.Login.ui;

/**
 * A login form was submitted: whether its fields passed the form's checks, and the two fields
 * (phone and password, or phone and SMS code).
 */
public interface LoginResultCallback {

    void onLoginResult(boolean isSuccess, String uid, String sid);
}
