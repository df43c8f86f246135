package com.torbedor.iReader.account;

/**
 * Progress of a phone and password sign-in or register: loading starts, then the result with the
 * kind of sign-in, the server's code and message.
 */
public interface LoginCallback {

    void onShowLoading();

    void onLoginResult(boolean isSuccess, String bindType, int errorCode, String msg);
}
