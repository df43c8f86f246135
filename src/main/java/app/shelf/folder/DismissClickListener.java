/*
 * Click handler that closes the dialog it was built with, used as the cancel action of the folder
 * name dialog.
 */
package app.shelf.folder;

import android.view.View;

import com.torbedor.iReader.ui.view.widget.dialog.ZYDialog;

final class DismissClickListener implements View.OnClickListener {

    final ZYDialog dialog;

    DismissClickListener(ZYDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // Dismisses on every click, whatever view was tapped.
        dialog.dismiss();
    }

}
