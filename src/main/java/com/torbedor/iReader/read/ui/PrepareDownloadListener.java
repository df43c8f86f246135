/*
 * Handles the response to the download-info request. Events 5 and 0 both clear the activity's
 * isRequesting flag. Event 5 parses body.Data.DownloadInfo into a DownloadInfo bean with fastjson
 * and posts FinishDownloadRunnable to the activity handler. A parse failure, or event 0, shows a
 * toast and passes details to reportError. Unlike DownloadEventListener, it leaves the activity
 * open.
 */
package com.torbedor.iReader.read.ui;

import com.alibaba.fastjson.JSON;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.core.serializedEpub.bean.DownloadInfo;
import com.torbedor.iReader.tools.Util;
import com.torbedor.net.OnHttpEventListener;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.read.iReader.plugin.R;

import org.json.JSONObject;

class PrepareDownloadListener implements OnHttpEventListener {

    final Activity_BookBrowser_TXT activity;

    PrepareDownloadListener(Activity_BookBrowser_TXT txt) {
        activity = txt;
    }

    @Override
    public void onHttpEvent(AbsHttpChannel event, int type, Object obj)
    {
        switch (type)
        {
        case 5:
            // The flag is cleared before the null check, so a null payload still ends the request
            // state.
            activity.isRequesting = false;
            if (obj == null)
                break;
            DownloadInfo downloadInfo = null;
            try
            {
                JSONObject json = new JSONObject((String) obj);
                JSONObject body = json.getJSONObject("body");
                JSONObject data = body.getJSONObject("Data");
                // optJSONObject returns null when DownloadInfo is missing. The toString call then
                // throws, and the catch below reports it as a progress error.
                JSONObject info = data.optJSONObject("DownloadInfo");

                downloadInfo = JSON.parseObject(info.toString(), DownloadInfo.class);
                activity.getHandler().post(new FinishDownloadRunnable(this, downloadInfo));
            }
            catch (Exception e)
            {
                APP.showToast(APP.getString(R.string.error_common_progress));
                // The report carries the throwable's details through Util.getThrowableInfo.
                activity.reportError("handleDownloadWithoutPrepare, EVENT_ON_FINISH_STRING, error, "
                        + Util.getThrowableInfo(e));
            }
            break;

        case 0:
            activity.isRequesting = false;
            APP.showToast(APP.getString(R.string.online_net_error_tip));
            activity.reportError("handleDownloadWithoutPrepare, EVENT_ON_ERROR, " + obj);
            break;

        default:
            return;
        }
    }

}
