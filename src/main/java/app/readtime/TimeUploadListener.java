package app.readtime;

import dortemex.ReadTimeDao;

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
                owner.timeUploading = false;
                try {
                    JSONObject json = new JSONObject((String) body);
                    code = json.optInt("code");
                    if (code == 0) {
                        ReadTimeTracker.access$4300(owner, true, "" + owner.bookId + ", mReadTimeCanDelDB=" + owner.timeNeedsSave);
                        if (1 != owner.readType) {
                            KeyValueDb.getInstance().remove(owner.getCountKey(owner.readType, owner.bookId));
                        }
                        if (owner.timeNeedsSave) {
                            ReadTimeDao.getInstance().deleteByKey(owner.readType, owner.bookId, owner.userName);
                            owner.reset();
                        }
                        Util.runOnUiThread(new TimeUploadDelayTask(this));
                        ReadTimeTracker.access$4400(owner, true, true);
                        if (reportResult) {
                            ReadTimeTracker.access$4600(true, "");
                        }
                        return;
                    }
                    ReadTimeTracker.access$4300(owner, true, "" + body);
                    ReadTimeTracker.access$4400(owner, true, false);
                    if (reportResult) {
                        ReadTimeTracker.access$4600(true, "" + code);
                    }
                } catch (Exception e) {
                    ReadTimeTracker.access$4300(owner, true, "" + e.getMessage() + ", " + body);
                    ReadTimeTracker.access$4400(owner, true, false);
                    if (reportResult) {
                        ReadTimeTracker.access$4600(true, "" + e.getMessage() + ", " + body);
                    }
                }
            }
        } else {
            ReadTimeTracker.access$4300(owner, true, "" + body);
            ReadTimeTracker.access$4400(owner, true, false);
            if (reportResult) {
                ReadTimeTracker.access$4600(true, "");
            }
            owner.timeUploading = false;
        }
    }
}
