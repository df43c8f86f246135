/*
 * Handles the HTTP reply for one record type and book: for event type 5 it parses the body as JSON
 * and, when its code is 0, logs the returned integer with the owner's stored read count and passes
 * that integer to the owner's updateMaxCount.
 */
package app.readtime;

import com.torbedor.net.OnHttpEventListener;
import com.torbedor.net.HttpChannel;

import org.json.JSONObject;
import com.torbedor.net.AbsHttpChannel;

class ChapterTimeFetchListener implements OnHttpEventListener {
    final int type;
    final int bookId;
    final ReadTimeTracker owner;

    ChapterTimeFetchListener(ReadTimeTracker owner, int type, int bookId) {
        this.owner = owner;
        this.type = type;
        this.bookId = bookId;
    }

    @Override
    public void onHttpEvent(AbsHttpChannel httpTask, int type, Object body) {
        // The parameter named type shadows the field of the same name, so the record type is
        // reached only through this.type below; event types other than 5 are ignored, and a
        // non-string or malformed body is dropped silently by the empty catch.
        if (type != 0) {
            if (type == 5) {
                try {
                    JSONObject json = new JSONObject((String) body);
                    if (json.optInt("code") == 0) {
                        // optInt gives 0 when body is missing or not numeric, and that 0 is still
                        // passed to updateMaxCount.
                        int duration = json.optInt("body");
                        this.owner.logRecord(this.type, "服务端返回总时长=" + duration + "" + owner.getStoredReadCount(this.type, this.bookId));
                        this.owner.updateMaxCount(this.type, this.bookId, duration);
                    }
                } catch (Exception ignored) {
                }
            }
        }
    }
}
