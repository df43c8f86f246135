/*
 * Handles the HTTP response that carries a serialized book's download info. On event 5 it reads
 * body.Data.DownloadInfo, stores FileId on the activity, and builds the local path from that id's
 * book directory plus the normalised FileName. It then posts ApplyBackgroundRunnable with that
 * path and the body. A parse failure, or event 0, shows an error toast and finishes the activity.
 * Other event types are ignored.
 */
package com.torbedor.iReader.read.ui;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.PATH;
import com.torbedor.net.OnHttpEventListener;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.read.iReader.plugin.R;

import org.json.JSONObject;

class DownloadEventListener implements OnHttpEventListener {

    final Activity_BookBrowser_TXT activity;
    
    final String serializedPath;

    DownloadEventListener(Activity_BookBrowser_TXT txt, String str) {
        activity = txt;
        serializedPath = str;
    }

    @Override
    public void onHttpEvent(AbsHttpChannel event, int type, Object obj)
    {
        switch (type)
        {
        case 5:
            // A null payload on event 5 is ignored, leaving the activity as it was.
            if (obj == null)
                break;
            try
            {

                JSONObject obj2 = new JSONObject((String) obj).getJSONObject("body");
                JSONObject obj3 = obj2.getJSONObject("Data").optJSONObject("DownloadInfo");

                // optInt yields 0 when FileId is absent. Since 0 is not -1,
                // ApplyBackgroundRunnable would still store that id in the bundle.
                activity.fileId = obj3.optInt("FileId");
                String filename = PATH.getRealSerializedepubBookName(obj3.optString("FileName"));
                String path = PATH.getSerializedEpubBookDir(activity.fileId) + filename;
                // UI work is posted to the activity's handler instead of running on the HTTP
                // callback thread.
                activity.getHandler().post(new ApplyBackgroundRunnable(this, path, obj2));
            }
            catch (Exception e)
            {
                APP.showToast(APP.getString(R.string.error_common_progress));
                activity.finish();
            }
            break;

        case 0:
            APP.showToast(APP.getString(R.string.online_net_error_tip));
            activity.finish();
            break;

        default:
            return;
        }
    }

}
