package com.torbedor.iReader.account;

/**
 * Progress of binding a third-party account: it starts, completes with the server's code and
 * message, or is cancelled.
 */
public interface IBundingAccountCallback {

    void onBundStart();

    void onBundComplete(boolean success, int code, String msg);

    void onBundCancel();
}
