package com.torbedor.iReader.account;

/**
 * Progress of a sign-in or bind by phone or by a third party: it starts, finishes with a result,
 * or is cancelled. The screens name these steps differently (onStart/onFinish/onCancel,
 * showLoading/onPhoneLoginResult/onPhoneLoginCancel, onBindStart/onBindError/onBindFinish); the
 * requests call onStart, onFinish and onCancel, which hand on to the other names.
 */
public interface PhoneLoginCallback {

    default void onStart() {
        showLoading();
        onBindStart();
    }

    default void onFinish(boolean success, int code, String msg) {
        onPhoneLoginResult(success, code, msg);
        if (!success) {
            onBindError(false, code, msg);
        }
        onBindFinish();
    }

    default void onCancel() {
        onPhoneLoginCancel();
    }

    default void showLoading() {
    }

    default void onPhoneLoginResult(boolean success, int code, String msg) {
    }

    default void onPhoneLoginCancel() {
    }

    default void onBindStart() {
    }

    default void onBindError(boolean isForce, int code, String msg) {
    }

    default void onBindFinish() {
    }
}
