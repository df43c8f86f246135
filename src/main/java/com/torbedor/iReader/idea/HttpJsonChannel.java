/*
 * Wraps one HttpChannel; getUrlString() installs a listener that forwards every raw event and
 * turns event 0 into a failure and event 5 into a parsed reply. Results are posted to the main
 * thread. Failures carry -1 for event 0, the server's code when it is not 0, and -2 when parsing
 * or onSuccessOnThread throws. cancel() sets a flag that is checked when an event arrives and
 * again when the posted callback runs.
 */
package com.torbedor.iReader.idea;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;

/**
 * An HttpChannel whose string reply ({"code":0,"msg":..,"body":..}) is parsed into an
 * HttpJsonResponse. Subclasses parse the body. onSuccessOnThread runs on the request thread,
 * onSuccess and onFail on the main thread.
 */
public abstract class HttpJsonChannel<T> {
    private final HttpChannel mChannel = new HttpChannel();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private IHttpJsonEventListener<T> mListener;
    /**
     * Volatile because cancel() may write it on one thread while the request and main threads read
     * it.
     */
    private volatile boolean mCanceled;

    protected abstract T parseBody(String body) throws Exception;

    public void setOnHttpJsonEventListener(IHttpJsonEventListener<T> listener) {
        mListener = listener;
    }

    public void getUrlString(String url) {
        mChannel.setOnHttpEventListener(new OnHttpEventListener() {
            @Override
            public void onHttpEvent(AbsHttpChannel channel, int eventType, Object data) {
                // The listener is read once per event, so all calls for this event go to the same
                // one.
                final IHttpJsonEventListener<T> listener = mListener;
                if (listener == null || mCanceled)
                    return;
                listener.onHttpEvent(channel, eventType, data);
                // Other event types are only forwarded raw.
                if (eventType == 0) {
                    fail(listener, -1, String.valueOf(data));
                } else if (eventType == 5) {
                    HttpJsonResponse<T> response;
                    try {
                        JSONObject json = JSONObject.parseObject(String.valueOf(data));
                        response = new HttpJsonResponse<>();
                        // fastjson's getIntValue gives 0 for a missing code, so a reply without
                        // "code" counts as success.
                        response.code = json.getIntValue("code");
                        response.msg = json.getString("msg");
                        if (response.code != 0) {
                            fail(listener, response.code, response.msg);
                            return;
                        }
                        String body = json.getString("body");
                        // A missing body gives a null body without calling parseBody().
                        response.body = body == null ? null : parseBody(body);
                        // The listener may return a different response, and that one is what
                        // onSuccess receives.
                        response = listener.onSuccessOnThread(response);
                    } catch (Exception e) {
                        fail(listener, -2, String.valueOf(e));
                        return;
                    }
                    final HttpJsonResponse<T> result = response;
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Checked again here, so a cancel between posting and running drops
                            // the callback.
                            if (!mCanceled)
                                listener.onSuccess(result);
                        }
                    });
                }
            }
        });
        mChannel.getUrlString(url);
    }

    private void fail(final IHttpJsonEventListener<T> listener, final int code, final String msg) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!mCanceled)
                    listener.onFail(code, msg);
            }
        });
    }

    public void cancel() {
        mCanceled = true;
        // Besides muting callbacks, this also stops the underlying request.
        mChannel.cancel();
    }
}
