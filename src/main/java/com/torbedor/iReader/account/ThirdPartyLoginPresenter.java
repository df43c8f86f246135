package com.torbedor.iReader.account;

import android.os.Bundle;

/**
 * Refreshes the signed-in user's details (phone, WeChat binding, company) from the user centre,
 * over UserInfoFetcher.
 */
public class ThirdPartyLoginPresenter extends UserInfoFetcher {

    public void setListener(final AccountSafetyLoginCallback callback) {
        setListener(callback == null ? null : new BundleResultCallback() {
            @Override
            public void onResult(boolean ret, Bundle params) {
                callback.onFinish(ret, params);
            }

            @Override
            public void onFinish() {
                callback.onStart();
            }
        });
    }

    public void request() {
        requestUserInfo();
    }

    public void refresh() {
        requestUserInfo();
    }

    public void cancel() {
        cancelRequest();
    }

    /** Stores the details a user centre reply carries; false (with jsonCode, jsonMsg) otherwise. */
    public static boolean parseResult(String response, Bundle bundle) {
        return parseUserInfo(response, bundle);
    }
}
