/*
 * Gives every listener callback an empty default and hands the parsed reply to onSuccess
 * unchanged, so subclasses override only the callbacks they need.
 */
package com.torbedor.iReader.idea;

import com.torbedor.net.AbsHttpChannel;

/**
 * Adapter of IHttpJsonEventListener: callers override only what they need.
 */
public class HttpJsonListener<T> implements IHttpJsonEventListener<T> {
    @Override
    public HttpJsonResponse<T> onSuccessOnThread(HttpJsonResponse<T> response) {
        // The same reply object goes on to onSuccess.
        return response;
    }

    @Override
    public void onSuccess(HttpJsonResponse<T> response) {
    }

    @Override
    public void onFail(int resultCode, String resultStr) {
    }

    @Override
    public void onHttpEvent(AbsHttpChannel channel, int eventType, Object data) {
    }
}
