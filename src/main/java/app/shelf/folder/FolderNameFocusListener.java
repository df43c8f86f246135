/*
 * Requests the soft keyboard whenever the folder name input gains focus. The request is posted to
 * the input's message queue through ShowKeyboardRunnable rather than made inside the focus
 * callback.
 */
package app.shelf.folder;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

final class FolderNameFocusListener implements View.OnFocusChangeListener {

    final EditText editText;
    /**
     * Read by ShowKeyboardRunnable together with editText when the keyboard request runs.
     */
    final Context context;

    FolderNameFocusListener(EditText editText, Context context) {
        this.editText = editText;
        this.context = context;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Losing focus does nothing; the keyboard is not hidden here.
        if (hasFocus) {
            editText.post(new ShowKeyboardRunnable(FolderNameFocusListener.this));
        }
    }

}
