/*
 * Runs once per finished book-chapter pair, decrementing the shared pending counter and logging
 * the pair's outcome with the count still remaining.
 */
package app.readtime;

class UploadProgressNotifier implements Runnable {
    final UploadProgressCallback owner;
    final boolean durationOk;
    final boolean wordCountOk;

    UploadProgressNotifier(UploadProgressCallback owner, boolean durationOk, boolean wordCountOk) {
        this.owner = owner;
        this.durationOk = durationOk;
        this.wordCountOk = wordCountOk;
    }

    @Override
    public void run() {
        ReadTimeTracker.sLogSkipCount--;
        String status = "";
        // status stays empty when both flags are true or both are false; it is set only for a
        // mixed result, e.g. durationOk true and wordCountOk false.
        if (!durationOk || !wordCountOk) {
            if (durationOk || wordCountOk) {
                if (durationOk) {
                    status = "时长成功, 字数失败";
                } else {
                    status = "时长失败, 字数成功";
                }
            }
        }
        ReadTimeTracker.logUploadMessage(owner.task.logTag, ReadTimeTracker.getTypeLabel(owner.bookId) + ", " + owner.chapterId + " " + status + "" + ReadTimeTracker.sLogSkipCount);
        // After the last pair, a null from getMergedTableData sets a back-off time 120000 ms (two
        // minutes) past now.
        if (ReadTimeTracker.sLogSkipCount == 0 && ReadTimeTracker.getMergedTableData() == null) {
            ReadTimeTracker.sLogBackoffUntil = System.currentTimeMillis() + 120000;
        }
    }
}
