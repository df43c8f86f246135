/*
 * Maps folder-list move actions to closing the move-to screen: 1 finishes with a result, 2 moves
 * to shelf 1 under a fixed name, and 3 moves into the given folder unless it is null. In both move
 * cases the screen closes before ShelfMoveController.moveTo runs, and other actions do nothing.
 */
package app.bookshelf.presenter;

import app.shelf.list.FolderMoveAdapter;
import model.BookItem2;
import bookshelf.ShelfMoveController;

class MoveToActionListener implements FolderMoveAdapter.MoveListener {
    final BookShelfMoveToPresenter presenter;

    MoveToActionListener(BookShelfMoveToPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onMoveAction(int action, BookItem2 folder) {
        switch (action) {
        case 1:
            presenter.finishWithResult();
            break;
        case 2:
            presenter.finishWithoutResult();
            ShelfMoveController.moveTo(1, "全部图书");
            break;
        case 3:
            if (folder != null) {
                presenter.finishWithoutResult();
                ShelfMoveController.moveTo(folder.shelfId, folder.shelfName);
            }
            break;
        }
    }
}
