/*
 * Handles the HTTP result of a reading-count upload for one ReadStatTracker. Event 0 is treated as
 * a failure. Event 5 carries a JSON reply, and code 0 means success: local rows are cleared when
 * countDirty is set, ReadCountNextUploadTask is posted to the UI thread, and success is reported
 * through markUploadDone(false, true). Any other code or a parse error reports failure, and other
 * event types are ignored.
 */
package app.readtime;

import com.torbedor.iReader.tools.Util;
import com.torbedor.net.OnHttpEventListener;
import com.torbedor.net.AbsHttpChannel;

import org.json.JSONObject;

import app.readcount.ReadCountDao;

class ReadCountUploadListener implements OnHttpEventListener {
    final ReadStatTracker owner;
    final boolean notifyResult;
    final long startTime;

    ReadCountUploadListener(ReadStatTracker tracker, boolean notify, long time) {
        owner = tracker;
        notifyResult = notify;
        startTime = time;
    }

    @Override
    public void onHttpEvent(AbsHttpChannel event, int eventType, Object obj) {
        switch (eventType) {
            case 0:
                owner.logAutoUpload(false, "上传失败, " + obj);
                owner.markUploadDone(false, false);
                if (notifyResult) {
                    ReadStatTracker.logAutoUpload(false, "上传失败");
                }
                // countUploading is cleared only on events 0 and 5, so any other event leaves the
                // tracker marked as uploading.
                owner.countUploading = false;
                return;
            case 5:
                owner.countUploading = false;
                try {
                    // optInt yields 0 when code is absent, so a reply without a code field counts
                    // as success.
                    int i = new JSONObject((String) obj).optInt("code");
                    if (i == 0) {
                        owner.logAutoUpload(false, "上传成功, mReadCountCanDelDB=" + owner.countDirty);

                        if (owner.countDirty) {
                            // Rows are deleted only after the server accepted them, so on failure
                            // the unsent counts stay in the database.
                            ReadCountDao.getInstance().deleteByBook(owner.bookType, owner.bookId, owner.userName);
                        }

                        Util.runOnUiThread(new ReadCountNextUploadTask(this));
                        owner.markUploadDone(false, true);
                        if (notifyResult) {
                            ReadStatTracker.logAutoUpload(false, "上传成功");
                        }
                        return;
                    }

                    owner.logAutoUpload(false, "上传失败, " + obj);
                    owner.markUploadDone(false, false);
                    if (notifyResult) {
                        ReadStatTracker.logAutoUpload(false, "上传失败, code=" + i);
                    }
                } catch (Exception e) {
                    owner.logAutoUpload(false, "上传失败, ex=" + e.getMessage() + ", " + obj);
                    owner.markUploadDone(false, false);
                    if (notifyResult) {
                        ReadStatTracker.logAutoUpload(false, "上传失败, ex=" + e.getMessage() + ", " + obj);
                    }
                }
                return;
            default:
        }
    }
}
