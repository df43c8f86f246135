package com.torbedor.iReader.account;

/**
 * Sign-in or bind with a third-party platform once the platform has authorized the user, over
 * PlatformLoginManager; progress and result go to a PhoneLoginCallback.
 */
public class ThirdLoginRequest extends PlatformLoginManager {

    public void setBindCallback(final PhoneLoginCallback callback) {
        setCallback(callback == null ? null : new LoginResultCallback() {
            @Override
            public void onResult(boolean ret, int error, String errorMsg) {
                callback.onFinish(ret, error, errorMsg);
            }

            @Override
            public void onStart() {
                callback.onStart();
            }

            @Override
            public void onFailure() {
                callback.onCancel();
            }
        });
    }

    public void setAccountChangeCallback(IAccountChangeCallback callback) {
        setCallback(callback);
    }

    /** The platform authorized the user: sign in (or bind) with its uid and token. */
    public void onThirdAuthSuccess(String platform, int authType, String uid, String token, String expires) {
        login(platform, authType, uid, token, expires);
    }
}
