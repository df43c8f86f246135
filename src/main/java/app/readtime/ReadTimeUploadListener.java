/*
 * Handles the HTTP result of a reading-time upload the same way the count listener does, but
 * passes true as the first argument to logAutoUpload and markUploadDone. Event 0 is a failure.
 * Event 5 parses JSON, and code 0 means success: the tracker's AssetStore entry is removed for
 * types other than 1, local time records are deleted when timeDirty is set, ReadTimeNextUploadTask
 * is posted to the UI thread, and success is reported. Other codes and parse errors report
 * failure, and other events are ignored.
 */
package app.readtime;

import com.torbedor.iReader.DB.AssetStore;
import com.torbedor.iReader.tools.Util;
import com.torbedor.net.OnHttpEventListener;
import com.torbedor.net.AbsHttpChannel;

import org.json.JSONObject;

import app.readcount.ReadTimeDao;

class ReadTimeUploadListener implements OnHttpEventListener {
    final ReadStatTracker owner;
    final boolean notifyResult;
    final long startTime;

    ReadTimeUploadListener(ReadStatTracker tracker, boolean notify, long time) {
        owner = tracker;
        notifyResult = notify;
        startTime = time;
    }

    @Override
    public void onHttpEvent(AbsHttpChannel event, int eventType, Object obj) {
        switch (eventType) {
            case 0:
                owner.logAutoUpload(true, "上传失败, " + obj);
                owner.markUploadDone(true, false);
                if (notifyResult) {
                    ReadStatTracker.logAutoUpload(true, "上传失败");
                }
                // On event 0 the flag is still set while markUploadDone runs, whereas on event 5
                // it is cleared before the reply is parsed.
                owner.timeUploading = false;
                return;

            case 5:
                owner.timeUploading = false;
                try {
                    JSONObject json = new JSONObject((String) obj);
                    int code = json.optInt("code");

                    if (code == 0) {
                        owner.logAutoUpload(true, "上传成功, bookId=" + owner.bookId + ", mReadTimeCanDelDB=" + owner.timeDirty);

                        // For type 1 the AssetStore entry under timeKey is kept. Every other type
                        // drops it once the server confirms.
                        if (1 != owner.bookType) {
                            AssetStore
                                    .getInstance()
                                    .remove(owner.timeKey(owner.bookType, owner.bookId));
                        }

                        if (owner.timeDirty) {
                             // Deletion waits for code 0, so records whose upload failed stay for
                             // a later attempt.
                             ReadTimeDao.getInstance().deleteRecords(owner.bookType, owner.bookId, owner.userName);
                        }

                        Util.runOnUiThread(new ReadTimeNextUploadTask(this));
                        owner.markUploadDone(true, true);
                        if (notifyResult) {
                            ReadStatTracker.logAutoUpload(true, "上传成功");
                        }
                    } else {
                        owner.logAutoUpload(true, "上传失败, " + obj);
                        owner.markUploadDone(true, false);
                        if (notifyResult) {
                            ReadStatTracker.logAutoUpload(true, "上传失败, code=" + code);
                        }
                    }
                } catch (Exception e) {
                    owner.logAutoUpload(true, "上传失败, ex=" + e.getMessage() + ", " + obj);
                    owner.markUploadDone(true, false);
                    if (notifyResult) {
                        ReadStatTracker.logAutoUpload(true, "上传失败, ex=" + e.getMessage() + ", " + obj);
                    }
                }
                return;
            default:
        }
    }
}
