package com.torbedor.iReader.account.Login.ui;

/**
 * The login page's "sign in with an SMS code" link was tapped.
 */
public interface LoginSubmitCallback {

    void onSubmit();
}
