/*
 * Adapts UserInfoFetcher's callback to IAccountQueryCallback. It starts the user info request and
 * exposes the response parser statically. The listener must be set before getAccountInfo for the
 * caller to hear the outcome.
 */
package com.torbedor.iReader.account;

import android.os.Bundle;

/**
 * Queries the signed-in user's details from the user centre and stores them, over
 * UserInfoFetcher.
 */
public class AccountQueryer extends UserInfoFetcher {

    /**
     * A null callback clears the listener. The fetcher's onFinish is what triggers the caller's
     * onStart.
     */
    public void setAccountQueryCallback(final IAccountQueryCallback callback) {
        setListener(callback == null ? null : new BundleResultCallback() {
            @Override
            public void onResult(boolean ret, Bundle params) {
                callback.onComplete(ret, params);
            }

            @Override
            public void onFinish() {
                callback.onStart();
            }
        });
    }

    public void getAccountInfo() {
        requestUserInfo();
    }

    /**
     * Fills the bundle from the response text and returns whether parsing succeeded.
     */
    public static boolean parseUserMsg(String response, Bundle bundle) {
        return parseUserInfo(response, bundle);
    }
}
