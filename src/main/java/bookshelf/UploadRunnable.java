/*
 * Runs uploadBookshelfFile with the stored silent flag when the login helper invokes it.
 */
package bookshelf;

final class UploadRunnable implements Runnable {
    final boolean silent;

    UploadRunnable(boolean silent) {
        this.silent = silent;
    }

    @Override
    public void run() {
        BookshelfSync.uploadBookshelfFile(silent);
    }
}
