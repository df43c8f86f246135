package com.torbedor.iReader.account;

/**
 * Result of setting or resetting the password with an SMS code: onStart, then
 * onResult(ok, code, msg).
 */
public interface SmsLoginCallback extends AccountResultCallback {
}
