/*
 * Save action of the folder name dialog, which either renames an existing folder or creates a new
 * one from the typed text. The input is trimmed before use. In edit mode an unchanged name shows a
 * toast and leaves the dialog open. Otherwise the request goes to ShelfMoveController and the
 * dialog is closed.
 */
package app.shelf.folder;

import android.view.View;
import android.widget.EditText;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.ui.view.widget.dialog.ZYDialog;
import com.torbedor.read.iReader.plugin.R;

import bookshelf.ShelfMoveController;

final class FolderNameConfirmListener implements View.OnClickListener {

    final EditText editText;
    /**
     * True when the dialog was opened for an existing folder; FolderNameDialog sets it from an id
     * greater than 1.
     */
    final boolean isEdit;
    /**
     * Name shown when the dialog opened, compared against the trimmed input to detect a no-op
     * rename.
     */
    final String originalName;
    final int folderId;
    final ZYDialog dialog;

    FolderNameConfirmListener(EditText editText, boolean isEdit, String originalName, int folderId, ZYDialog dialog) {
        this.editText = editText;
        this.isEdit = isEdit;
        this.originalName = originalName;
        this.folderId = folderId;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // Surrounding spaces are dropped, so "  Novels " is compared and saved as "Novels".
        String inputName = editText.getText().toString().trim();
        if (isEdit) {
            // A rename to the same name is rejected without dismissing, so the user can keep
            // editing.
            if (inputName.equals(originalName)) {
                APP.showToast(R.string.bookshelf_foldername_dialog_same);
            } else {
                ShelfMoveController.renameFolder(folderId, inputName);
                dialog.dismiss();
            }
        } else {
            // Creation ignores folderId and passes -1 as the first argument; emptiness of the name
            // is not checked here.
            ShelfMoveController.createFolder(-1, inputName);
            dialog.dismiss();
        }
    }

}
