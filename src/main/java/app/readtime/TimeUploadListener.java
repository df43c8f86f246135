/*
 * Receives the outcome of a reading-time upload for its owning tracker, following the same paths
 * as the count listener but passing true as the first flag to logMessage, updateUploadState and
 * logWithLabel. Event type 5 with a JSON code of 0 is success; other codes, parse exceptions and
 * event type 0 are failures, and other event types do nothing. On success it removes the
 * KeyValueDb entry under getCountKey unless readType is 1, and, when timeNeedsSave is set, deletes
 * the stored time records and calls reset before posting TimeUploadDelayTask.
 */
package app.readtime;

import app.readcount.ReadTimeDao;

import com.torbedor.iReader.DB.KeyValueDb;
import com.torbedor.iReader.tools.Util;
import com.torbedor.net.OnHttpEventListener;
import com.torbedor.net.HttpChannel;

import org.json.JSONObject;
import com.torbedor.net.AbsHttpChannel;

class TimeUploadListener implements OnHttpEventListener {
    final ReadTimeTracker owner;
    final boolean reportResult;
    final long startTime;

    TimeUploadListener(ReadTimeTracker owner, boolean reportResult, long startTime) {
        this.owner = owner;
        this.reportResult = reportResult;
        this.startTime = startTime;
    }

    @Override
    public void onHttpEvent(AbsHttpChannel httpTask, int type, Object body) {
        int code;
        if (type != 0) {
            if (type == 5) {
                // Cleared before parsing so both the success and failure branches below leave
                // timeUploading false.
                owner.timeUploading = false;
                try {
                    JSONObject json = new JSONObject((String) body);
                    code = json.optInt("code");
                    if (code == 0) {
                        owner.logMessage(true, "" + owner.bookId + ", mReadTimeCanDelDB=" + owner.timeNeedsSave);
                        if (1 != owner.readType) {
                            KeyValueDb.getInstance().remove(owner.getCountKey(owner.readType, owner.bookId));
                        }
                        if (owner.timeNeedsSave) {
                            ReadTimeDao.getInstance().deleteRecords(owner.readType, owner.bookId, owner.userName);
                            owner.reset();
                        }
                        Util.runOnUiThread(new TimeUploadDelayTask(this));
                        owner.updateUploadState(true, true);
                        if (reportResult) {
                            ReadTimeTracker.logWithLabel(true, "");
                        }
                        // Returning here keeps the failure logging that follows from also running
                        // after a success.
                        return;
                    }
                    owner.logMessage(true, "" + body);
                    owner.updateUploadState(true, false);
                    if (reportResult) {
                        ReadTimeTracker.logWithLabel(true, "" + code);
                    }
                } catch (Exception e) {
                    owner.logMessage(true, "" + e.getMessage() + ", " + body);
                    owner.updateUploadState(true, false);
                    if (reportResult) {
                        ReadTimeTracker.logWithLabel(true, "" + e.getMessage() + ", " + body);
                    }
                }
            }
        } else {
            owner.logMessage(true, "" + body);
            owner.updateUploadState(true, false);
            if (reportResult) {
                ReadTimeTracker.logWithLabel(true, "");
            }
            owner.timeUploading = false;
        }
    }
}
