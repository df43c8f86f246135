/*
 * Receives the outcome of a read-count upload for its owning tracker. Event type 5 with a JSON
 * code of 0 counts as success; any other code, a parse exception or event type 0 counts as
 * failure, and other event types are ignored. On success it calls ReadCountDao.deleteByBook when
 * countNeedsSave is set, and posts CountUploadDelayTask to set the next upload time. Each
 * finishing path clears countUploading and calls updateUploadState with false as its first
 * argument.
 */
package app.readtime;

import app.readcount.ReadCountDao;

import com.torbedor.iReader.tools.Util;
import com.torbedor.net.OnHttpEventListener;
import com.torbedor.net.HttpChannel;

import org.json.JSONObject;
import com.torbedor.net.AbsHttpChannel;

class CountUploadListener implements OnHttpEventListener {
    final ReadTimeTracker owner;
    /**
     * When true, each outcome is also sent to the static logWithLabel, carrying the reply code or
     * exception text where one exists.
     */
    final boolean reportResult;
    final long startTime;

    CountUploadListener(ReadTimeTracker owner, boolean reportResult, long startTime) {
        this.owner = owner;
        this.reportResult = reportResult;
        this.startTime = startTime;
    }

    @Override
    public void onHttpEvent(AbsHttpChannel httpTask, int type, Object body) {
        if (type != 0) {
            if (type == 5) {
                // Cleared before parsing so a malformed reply still ends the in-flight state
                // through the catch below.
                owner.countUploading = false;
                try {
                    int code = new JSONObject((String) body).optInt("code");
                    if (code == 0) {
                        owner.logMessage(false, "上传成功, mReadCountCanDelDB=" + owner.countNeedsSave);
                        if (owner.countNeedsSave) {
                            ReadCountDao.getInstance().deleteByBook(owner.readType, owner.bookId, owner.userName);
                        }
                        Util.runOnUiThread(new CountUploadDelayTask(this));
                        owner.updateUploadState(false, true);
                        if (reportResult) {
                            ReadTimeTracker.logWithLabel(false, "");
                        }
                    } else {
                        owner.logMessage(false, "" + body);
                        owner.updateUploadState(false, false);
                        if (reportResult) {
                            ReadTimeTracker.logWithLabel(false, "" + code);
                        }
                    }
                } catch (Exception e) {
                    owner.logMessage(false, "" + e.getMessage() + ", " + body);
                    owner.updateUploadState(false, false);
                    if (reportResult) {
                        ReadTimeTracker.logWithLabel(false, "" + e.getMessage() + ", " + body);
                    }
                }
            }
        } else {
            owner.logMessage(false, "" + body);
            owner.updateUploadState(false, false);
            if (reportResult) {
                ReadTimeTracker.logWithLabel(false, "");
            }
            owner.countUploading = false;
        }
    }
}
