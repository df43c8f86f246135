/*
 * Carries a request's outcome: a typed result on success, or an error code and a message.
 */
package com.torbedor.iReader.ui.window;

/**
 * 网络请求的结果回调
 */
public interface IRequestCallback<T> {

    void onSuccess(T result);

    void onFailed(int errorCode, String msg);
}
