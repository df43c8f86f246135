/*
 * Receives the HTTP events of one timestamp request and turns them into DrmCallback results on the
 * helper that created it.
 */
package com.torbedor.iReader.core.drm;

import android.text.TextUtils;

import com.torbedor.iReader.tools.NetworkUtil;
import com.torbedor.net.OnHttpEventListener;
import com.torbedor.net.AbsHttpChannel;

/**
 * 服务器时间戳获取回调
 */
class DrmTimeStampListener implements OnHttpEventListener {

    final DRMHelper helper;
    final boolean refreshOnly;

    DrmTimeStampListener(DRMHelper helper, boolean refreshOnly) {
        this.helper = helper;
        this.refreshOnly = refreshOnly;
    }

    @Override
    public void onHttpEvent(AbsHttpChannel event, int eventCode, Object data) {
        String result = null;
        switch (eventCode) {
            // On failure, only a refresh-only request hands the error to SSL error handling with
            // the helper's current channel. The callback gets the event data as its message, or
            // null when there is none, since result is never assigned.
            case 0:
                //时间同步失败
                if (refreshOnly) {
                    NetworkUtil.handleSslError(data, helper.timeStampRequest);
                }
                if (helper.callback != null) {
                    helper.callback.onFailure(data != null ? (String) data : result);
                }
                break;
            case 5:
                //取出时间戳
                String timestamp = helper.parseTimeStamp((String) data);
                // An empty or unparsable reply still ends in onFailure, carrying the raw response
                // text. Event codes other than 0 and 5 are ignored.
                if (!TextUtils.isEmpty(timestamp) && helper.callback != null) {
                    helper.callback.onSuccess(timestamp);
                } else if (helper.callback != null) {
                    helper.callback.onFailure(data != null ? (String) data : result);
                }
                break;
        }
    }
}
