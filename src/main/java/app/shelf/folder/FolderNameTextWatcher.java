/*
 * Enables the save view only while the edited text holds at least one non-blank character.
 */
package app.shelf.folder;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

/**
 * Save is enabled only while the folder name holds more than blanks.
 */
final class FolderNameTextWatcher implements TextWatcher {
    final View saveView;

    FolderNameTextWatcher(View saveView) {
        this.saveView = saveView;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Trimming makes a blank-only name count as empty, and a null Editable also disables save.
        saveView.setEnabled(s != null && s.toString().trim().length() > 0);
    }
}
