/*
 * Starts one upload per book id for a user. It first sets the shared in-flight counter to the set
 * size. Then, for each id, it builds a ReadStatTracker, attaches an UploadFinishCallback that
 * later decrements that counter, and calls uploadData(true).
 */
package app.readtime;

import java.util.Iterator;
import java.util.Set;

final class BookUploadStarter implements Runnable {
    final Set bookIds;
    final String username;

    BookUploadStarter(Set set, String name) {
        bookIds = set;
        username = name;
    }

    @Override
    public void run() {
        ReadStatTracker.uploadingCount = bookIds.size();
        Iterator it = bookIds.iterator();
        while (it.hasNext()) {
            int bookId = ((Integer) it.next()).intValue();
            ReadStatTracker.logUpload(username, bookId + " 上传开始，书籍数量=" + ReadStatTracker.uploadingCount);
            ReadStatTracker tracker = new ReadStatTracker(1, bookId, -1);
            tracker.setUploadListener(new UploadFinishCallback(this, bookId));
            tracker.uploadData(true);
        }
    }
}
