/*
 * Cancelling the progress dialog sets BookshelfSync.cancelled, so the callbacks ignore replies,
 * and cancels the current httpTask.
 */
package bookshelf;

import com.torbedor.iReader.app.APP;

final class ProgressCancelListener implements APP.CancelCallback {
    @Override
    public void onCancel(Object o) {
        BookshelfSync.cancelled = true;
        BookshelfSync.httpTask.cancel();
    }
}
