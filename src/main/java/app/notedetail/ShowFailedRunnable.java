/*
 * Main-thread task that shows the load-error state, but only while the callback's presenter is
 * still alive and attached.
 */
package app.notedetail;

class ShowFailedRunnable implements Runnable {
    final NoteDetailPresenter.NoteSyncCallback callback;

    ShowFailedRunnable(NoteDetailPresenter.NoteSyncCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        if (callback.isPresenterAttached()) {
            callback.presenterRef.get().getView().showLoadError();
        }
    }
}
