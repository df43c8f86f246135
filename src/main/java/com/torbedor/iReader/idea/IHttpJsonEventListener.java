package com.torbedor.iReader.idea;

import com.torbedor.net.AbsHttpChannel;

/**
 * Listener of an HttpJsonChannel. onSuccessOnThread runs on the request thread with the parsed
 * reply and returns what onSuccess then receives.
 */
public interface IHttpJsonEventListener<T> {
    HttpJsonResponse<T> onSuccessOnThread(HttpJsonResponse<T> response);

    void onSuccess(HttpJsonResponse<T> response);

    void onFail(int resultCode, String resultStr);

    void onHttpEvent(AbsHttpChannel channel, int eventType, Object data);
}
