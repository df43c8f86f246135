/*
 * Main-thread task that hands a restored BookNoteGroup to the fragment and then stops its refresh
 * indicator. Nothing happens if the presenter has been collected or detached in the meantime.
 */
package app.notedetail;

import notemodel.BookNoteGroup;

class UpdateViewRunnable implements Runnable {
    final NoteDetailPresenter.NoteSyncCallback callback;
    final BookNoteGroup result;

    UpdateViewRunnable(NoteDetailPresenter.NoteSyncCallback callback, BookNoteGroup result) {
        this.callback = callback;
        this.result = result;
    }

    @Override
        public void run() {
            if (callback.isPresenterAttached()) {
                callback.presenterRef.get().getView().onDataLoaded(result);
                // the last update op.
                callback.presenterRef.get().getView().stopRefreshing();
            }
        }
    }
