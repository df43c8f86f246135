/*
 * Runs downloadBookshelf with the stored silent flag when the login helper invokes it.
 */
package bookshelf;

final class DownloadRunnable implements Runnable {
    final boolean silent;

    DownloadRunnable(boolean silent) {
        this.silent = silent;
    }
    @Override
    public void run() {
        BookshelfSync.downloadBookshelf(silent);
    }
}
