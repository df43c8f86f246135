/*
 * Forwards a tracker's result by posting an UploadProgressNotifier through Util.runOnUiThread,
 * carrying this pair's book and chapter ids and both success flags.
 */
package app.readtime;

import com.torbedor.iReader.tools.Util;

class UploadProgressCallback implements ReadTimeTracker.ReadStatUploadListener {
    final UploadAllTask task;
    final int bookId;
    final int chapterId;

    UploadProgressCallback(UploadAllTask task, int bookId, int chapterId) {
        this.task = task;
        this.bookId = bookId;
        this.chapterId = chapterId;
    }

    @Override
    public void onUploadResult(boolean timeOk, boolean countOk) {
        Util.runOnUiThread(new UploadProgressNotifier(this, timeOk, countOk));
    }
}
