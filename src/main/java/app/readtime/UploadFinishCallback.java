/*
 * BookUploadStarter attaches this listener to each book. It posts the two success flags to an
 * UploadCompletionTask on the UI thread, and that task decrements the shared counter there.
 */
package app.readtime;

import com.torbedor.iReader.tools.Util;

class UploadFinishCallback implements ReadStatTracker.UploadListener {
    final BookUploadStarter starter;
    final int bookId;

    UploadFinishCallback(BookUploadStarter starter, int bookId) {
        this.starter = starter;
        this.bookId = bookId;
    }

    @Override
    public void onUploadState(boolean timeOk, boolean wordOk) {
        Util.runOnUiThread(new UploadCompletionTask(this, timeOk, wordOk));
    }
}
