/*
 * Click handler for one folder cover in the move-to panel. It reports ACTION_FOLDER with the
 * folder captured when the holder was bound.
 */
package app.shelf.list;

import android.view.View;

import model.BookItem2;

class FolderItemClickListener implements View.OnClickListener {

    final FolderMoveAdapter.FolderViewHolder holder;
    final BookItem2 folder;
    final FolderMoveAdapter adapter;

    FolderItemClickListener(FolderMoveAdapter.FolderViewHolder folderViewHolder, FolderMoveAdapter folderMoveAdapter, BookItem2 folder) {
        this.holder = folderViewHolder;
        this.adapter = folderMoveAdapter;
        this.folder = folder;
    }

    @Override
    public void onClick(View v) {
        // Reports the folder captured when this listener was created, so a rebound holder must get
        // a new listener.
        adapter.moveListener.onMoveAction(FolderMoveAdapter.MoveListener.ACTION_FOLDER, folder);
    }

}
