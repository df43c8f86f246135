package com.torbedor.iReader.account;

/**
 * Progress of an SMS code request: it starts, then the result with the server's code and message,
 * the kind of SMS, the wait (or the remaining sends) and the code the server gave back, if any.
 */
public interface SmsCodeListener {

    void onRequestStart();

    void onSmsCodeResult(boolean success, int code, String msg, int smsType, int intervalOrRemains, String pCode);
}
