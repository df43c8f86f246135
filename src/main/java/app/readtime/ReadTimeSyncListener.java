/*
 * Reconciles a book chapter's read time with the server. On event 5 with JSON code 0, it reads
 * body as the server total, logs it beside getSavedMinutes and passes it to saveMaxTime. Every
 * other event or code, and any parse error, leads to no call on the tracker.
 */
package app.readtime;

import com.torbedor.net.OnHttpEventListener;

import org.json.JSONObject;

class ReadTimeSyncListener implements OnHttpEventListener {
    final ReadStatTracker owner;
    final int bookId;
    final int chapterId;

    ReadTimeSyncListener(ReadStatTracker tracker, int book, int chapter) {
        owner = tracker;
        bookId = book;
        chapterId = chapter;
    }

    @Override
    public void onHttpEvent(com.torbedor.net.AbsHttpChannel event, int eventType, Object obj) {
        if (eventType != 0 && eventType == 5) {
            try {
                JSONObject json = new JSONObject((String) obj);

                if (json.optInt("code") == 0) {
                    int serverTime = json.optInt("body");
                    owner.logRaw(bookId, "服务端返回总时长=" + serverTime + ", 本地总时长=" + owner.getSavedMinutes(bookId, chapterId));
                    owner.saveMaxTime(bookId, chapterId, serverTime);
                }
            } catch (Exception e) {
            }
        }
    }
}
