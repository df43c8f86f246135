/*
 * Runs on the UI thread when one book of a batch finishes. It decrements the shared counter and
 * logs which of the time and word-count uploads succeeded.
 */
package app.readtime;

class UploadCompletionTask implements Runnable {
    final UploadFinishCallback callback;
    final boolean timeOk;
    final boolean wordOk;

    UploadCompletionTask(UploadFinishCallback callback, boolean timeOk, boolean wordOk) {
        this.callback = callback;
        this.timeOk = timeOk;
        this.wordOk = wordOk;
    }

    @Override
    public void run() {
        // BookUploadStarter set this counter to the batch size, so with 3 books the third
        // completion brings it to 0.
        ReadStatTracker.uploadingCount--;

        String status;
        if (timeOk && wordOk) {
            status = "上传成功";
        } else if (!timeOk && !wordOk) {
            status = "上传失败";
        } else if (timeOk) {
            status = "时长成功，字数失败";
        } else {
            status = "时长失败，字数成功";
        }

        ReadStatTracker.logUpload(callback.starter.username, callback.bookId + " " + status + "，书籍数量=" + ReadStatTracker.uploadingCount);

        // Once every book has reported back and nothing is pending, hold off the next batch for two minutes
        if (ReadStatTracker.uploadingCount == 0 && ReadStatTracker.getPendingIds() == null) {
            ReadStatTracker.nextAllowedUploadTime = System.currentTimeMillis() + 120000;
        }
    }
}
