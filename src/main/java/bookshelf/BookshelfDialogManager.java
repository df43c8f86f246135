/*
 * Holds the dialog the bookshelf shows in a lazily created, synchronized singleton, so other code
 * can ask whether it is up. The dialog is held weakly: a collected dialog, a dismissed one, or
 * none set (including setDialog(null)) all make isDialogShowing false.
 */
package bookshelf;

import android.app.Dialog;

import java.lang.ref.WeakReference;

/**
 * Keeps the dialog the shelf shows, so global dialogs (GlobalFieldRely) wait while it is up.
 */
public final class BookshelfDialogManager {
    private static BookshelfDialogManager sInstance;

    private WeakReference<Dialog> mDialog;

    private BookshelfDialogManager() {
    }

    public static synchronized BookshelfDialogManager getInstance() {
        if (sInstance == null) {
            sInstance = new BookshelfDialogManager();
        }
        return sInstance;
    }

    public synchronized void setDialog(Dialog dialog) {
        mDialog = dialog == null ? null : new WeakReference<Dialog>(dialog);
    }

    public synchronized boolean isDialogShowing() {
        Dialog dialog = mDialog == null ? null : mDialog.get();
        return dialog != null && dialog.isShowing();
    }
}
