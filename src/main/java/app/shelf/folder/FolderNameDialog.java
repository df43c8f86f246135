/*
 * Builds and shows the dialog for naming a folder, reused for both creating and renaming. The
 * layout is inflated and its title, input, cancel and save views are looked up. The mode decides
 * the title and initial text. Focus on the input brings up the keyboard through
 * FolderNameFocusListener. The dialog is built before the button listeners because both need a
 * reference to it. It is then registered with BookshelfDialogManager and shown.
 */
package app.shelf.folder;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.torbedor.iReader.ui.view.widget.dialog.ZYDialog;
import com.torbedor.read.iReader.plugin.R;

import bookshelf.BookshelfDialogManager;

public class FolderNameDialog {

    /**
     * The id selects the mode: values above 1 mean rename folder id with its current name,
     * anything else means create.
     */
    public static void show(Context context, int id, String name) {
        View rootView = LayoutInflater.from(context).inflate(R.layout.bookshelf_folder_name_dialog, null);
        rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        TextView title = (TextView) rootView.findViewById(R.id.folder_name_dialog_title);
        EditText nameInput = (EditText) rootView.findViewById(R.id.folder_name_dialog_edit);
        TextView cancel = (TextView) rootView.findViewById(R.id.folder_name_dialog_btn_cancel);
        TextView save = (TextView) rootView.findViewById(R.id.folder_name_dialog_btn_save);
        // The watcher gets the save button so it can react to edits; save starts disabled only in
        // create mode.
        nameInput.addTextChangedListener(new FolderNameTextWatcher(save));

        boolean isEdit = id > 1;
        if (isEdit) {
            title.setText(R.string.bookshelf_foldername_dialog_title_edit);
            nameInput.setText(name);
            // Puts the cursor after the prefilled name; if name is null the length call throws,
            // the exception is swallowed and the dialog still opens.
            try {
                nameInput.setSelection(name.length());
            } catch (Exception e) {
            }
        } else {
            title.setText(R.string.bookshelf_foldername_dialog_title_create);
            // An empty new name cannot be saved until the watcher changes the button state.
            save.setEnabled(false);
        }

        nameInput.setOnFocusChangeListener(new FolderNameFocusListener(nameInput, context));
        // Touching outside does not cancel, so the dialog closes only through cancel or a
        // successful save.
        final ZYDialog dialog = ZYDialog.newDialog(context)
                .setCanceledOnTouchOutside(false).setRootView(rootView).setGravity(Gravity.CENTER).setWindowWidth(ViewGroup.LayoutParams.MATCH_PARENT).create();
        cancel.setOnClickListener(new DismissClickListener(dialog));
        // The original name and id are captured so the confirm listener can detect an unchanged
        // rename and target the right folder.
        save.setOnClickListener(new FolderNameConfirmListener(nameInput, isEdit, name, id, dialog));
        BookshelfDialogManager.getInstance().setDialog(dialog);
        dialog.show();

    }

}
