/*
 * Fetches one URL as text and reports it to observers. execute drops any earlier request, fails at
 * once without a network, and handles the HTTP callback on the main thread. Event 5 with a
 * non-empty body finishes with the body as data, event 0 fails with the event data, and events
 * that arrive after the task has ended or been paused are ignored. Pause cancels the request, and
 * resume starts it over.
 */
package com.torbedor.iReader.core.serializedEpub.task;

import android.net.Uri;

import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.tools.STR;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;

/**
 * 请求计费/订单地址，成功时把回复文本(mFeeInfo)交给观察者
 */
class FeeTask extends ReadOrderTask {

    protected final String mUrl;
    protected String mFeeInfo;
    private HttpChannel mHttpChannel;

    public FeeTask(String url) {
        mUrl = url;
    }

    @Override
    protected String getKey() {
        // Tasks for the same URL share a key.
        return "FeeTask_" + mUrl;
    }

    @Override
    protected int getBookId() {
        // Prefers the bid query parameter, then bookId. For example, ?bid=1024 gives 1024, a
        // missing parameter gives 0, and a non-numeric bid=abc is caught and also gives 0.
        try {
            Uri uri = Uri.parse(mUrl);
            String bid = uri.getQueryParameter("bid");
            if (STR.isEmptyNull(bid)) {
                bid = uri.getQueryParameter("bookId");
            }
            return STR.isEmptyNull(bid) ? 0 : Integer.parseInt(bid);
        } catch (Exception e) {
            return 0;
        }
    }

    @Override
    public void execute() {
        super.execute();
        // Only the newest request may report, so a still-running earlier one is cancelled.
        if (mHttpChannel != null) {
            mHttpChannel.cancel();
        }
        // A net type of -1 fails the task before any request is made.
        if (Device.getNetType() == -1) {
            notifyTaskFail("HTTP.NET_TYPE_INVALID");
            return;
        }
        mHttpChannel = new HttpChannel();
        mHttpChannel.setOnHttpEventListener(new OnHttpEventListener() {
            @Override
            public void onHttpEvent(AbsHttpChannel httpChannel, final int eventType, final Object data) {
                // The observers (ReadOrderTaskDispatcher) must be told on the main thread.
                IreaderApplication.getInstance().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // Drops responses that arrive after cancel, pause or an earlier result.
                        if (isEnded() || isPaused()) {
                            return;
                        }
                        switch (eventType) {
                            case 0:
                                notifyTaskFail(data);
                                break;
                            case 5:
                                mFeeInfo = (String) data;
                                if (STR.isEmptyNull(mFeeInfo)) {
                                    // An empty body counts as a failure even when the request
                                    // itself succeeded.
                                    notifyTaskFail();
                                } else {
                                    notifyTaskFinish();
                                }
                                break;
                            default:
                                break;
                        }
                    }
                });
            }
        });
        mHttpChannel.getUrlString(mUrl);
    }

    @Override
    public void notifyTaskFinish() {
        // setChanged has to precede notifyObservers. The body is passed as data with the finished
        // flag set to true.
        setChanged();
        notifyObservers(true, mFeeInfo);
    }

    @Override
    public void cancel() {
        super.cancel();
        if (mHttpChannel != null) {
            mHttpChannel.cancel();
        }
    }

    @Override
    public void pause() {
        super.pause();
        if (mHttpChannel != null) {
            mHttpChannel.cancel();
        }
    }

    @Override
    public void resume() {
        // Pause cancelled the channel, so resuming issues the whole request again.
        execute();
    }
}
