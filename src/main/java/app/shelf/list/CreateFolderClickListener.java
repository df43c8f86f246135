/*
 * Header click handler in the move-to panel that reports either create folder or move to home
 * through the adapter's MoveListener. The folder argument is always null for these two actions.
 */
package app.shelf.list;

import android.view.View;

class CreateFolderClickListener implements View.OnClickListener {

    final FolderMoveAdapter outer;
    final boolean isCreate;

    CreateFolderClickListener(FolderMoveAdapter outer, boolean isCreate) {
        this.outer = outer;
        this.isCreate = isCreate;
    }

    @Override
    public void onClick(View v) {
        // FolderMoveAdapter attaches this listener only when moveListener is non-null.
        outer.moveListener.onMoveAction(isCreate ?
                FolderMoveAdapter.MoveListener.ACTION_CREATE :
                FolderMoveAdapter.MoveListener.ACTION_HOME, null);
    }

}
