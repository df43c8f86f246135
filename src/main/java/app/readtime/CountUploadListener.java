package app.readtime;

import dortemex.ReadCountDao;

import com.torbedor.iReader.tools.Util;
import com.torbedor.net.OnHttpEventListener;
import com.torbedor.net.HttpChannel;

import org.json.JSONObject;
import com.torbedor.net.AbsHttpChannel;

class CountUploadListener implements OnHttpEventListener {
    final ReadTimeTracker owner;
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
                owner.countUploading = false;
                try {
                    int code = new JSONObject((String) body).optInt("code");
                    if (code == 0) {
                        ReadTimeTracker.access$4300(owner, false, "上传成功, mReadCountCanDelDB=" + owner.countNeedsSave);
                        if (owner.countNeedsSave) {
                            ReadCountDao.getInstance().deleteByKey(owner.readType, owner.bookId, owner.userName);
                        }
                        Util.runOnUiThread(new CountUploadDelayTask(this));
                        ReadTimeTracker.access$4400(owner, false, true);
                        if (reportResult) {
                            ReadTimeTracker.access$4600(false, "");
                        }
                    } else {
                        ReadTimeTracker.access$4300(owner, false, "" + body);
                        ReadTimeTracker.access$4400(owner, false, false);
                        if (reportResult) {
                            ReadTimeTracker.access$4600(false, "" + code);
                        }
                    }
                } catch (Exception e) {
                    ReadTimeTracker.access$4300(owner, false, "" + e.getMessage() + ", " + body);
                    ReadTimeTracker.access$4400(owner, false, false);
                    if (reportResult) {
                        ReadTimeTracker.access$4600(false, "" + e.getMessage() + ", " + body);
                    }
                }
            }
        } else {
            ReadTimeTracker.access$4300(owner, false, "" + body);
            ReadTimeTracker.access$4400(owner, false, false);
            if (reportResult) {
                ReadTimeTracker.access$4600(false, "");
            }
            owner.countUploading = false;
        }
    }
}
