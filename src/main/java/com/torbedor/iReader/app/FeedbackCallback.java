package com.torbedor.iReader.app;

import com.torbedor.iReader.tools.LOG;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.OnHttpEventListener;

import org.json.JSONObject;

/**
 * Answer to a feedback or book request posted by APP.onFeedBackAndAskBook: the server's message,
 * if it sends one, is shown as a toast; a failure is only logged.
 */
final class FeedbackCallback implements OnHttpEventListener {

    @Override
    public void onHttpEvent(AbsHttpChannel httpChannel, int eventType, Object data) {
        switch (eventType) {
            case 0:
                LOG.E("feedback", "post failed: " + data);
                break;
            case 5:
                try {
                    String msg = new JSONObject(String.valueOf(data)).optString("msg", "");
                    if (msg.length() > 0) {
                        APP.showToast(msg);
                    }
                } catch (Exception e) {
                    LOG.E("feedback", "bad answer: " + data);
                }
                break;
            default:
                break;
        }
    }
}
