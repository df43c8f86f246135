package com.torbedor.iReader.account.Login.ui;

/**
 * The code view asks for an SMS code to the phone; type is the kind of sending.
 */
public interface PwdInputCallback {

    void onPwdInput(String phone, int type);
}
