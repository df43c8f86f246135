/*
 * Presenter logic shared by the all-books and folder screens, turning taps, long presses, search
 * and edit actions into calls on the BookShelfManager singleton and then refreshing the fragment.
 * Selection, edit mode, search mode and the loaded folder live in that singleton, so every method
 * reads and writes the same shared state rather than fields of its own. Edit mode is entered
 * through enterEditMode (long press or the search action) and left through refreshSelection or
 * cancelSelection. A tap either toggles selection, opens a folder fragment, or opens the book
 * through the base class.
 */
package app.bookshelf.presenter;

import android.os.Bundle;
import android.view.View;

import com.torbedor.iReader.bookshelf.ui.fragment.BookShelfAllFragmentBase;
import com.torbedor.iReader.bookshelf.ui.fragment.BookShelfFolderFragment;
import com.torbedor.iReader.bookshelf.ui.fragment.BookShelfMoveToFragment;
import com.torbedor.iReader.bookshelf.ui.widget.BookShelfItemView;
import com.torbedor.iReader.reject.VersionCode;
import com.torbedor.iReader.tools.Util;

import readstat.ReadStatManager;
import app.shelf.folder.FolderNameDialog;
import bookshelf.BookShelfManager;

public class BookShelfAllPresenterBase<V extends BookShelfAllFragmentBase> extends BaseBookShelfPresenter<V> {
    public BookShelfAllPresenterBase(V view) {
        super(view);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Clears any selection left in the shared manager before the first list refresh, then
        // refreshes read statistics.
        super.onViewCreated(view, savedInstanceState);
        BookShelfManager.getInstance().deselectAll();
        getFragment().refreshList();
        ReadStatManager.getInstance().refreshStats();
    }

    /**
     * Runs after openBookBrowser launches; the list is refreshed after a delay of 500 instead of
     * at once.
     */
    @Override
    public void onOpenFinished() {
        getFragment().refreshDelayed(500);
    }

    /**
     * Edit mode takes priority: a tap then toggles the item's selection and its cover select
     * status, even for folders. Outside edit mode, folders open a folder fragment and books go
     * through openBook.
     */
    public void onItemClick(BookShelfItemView itemView) {
        if (itemView == null) {
            return;
        }
        if (!isViewAttached()) return;
        if (itemView.item == null) {
            return;
        }
        if (BookShelfManager.getInstance().isEditMode()) {
            if (itemView.item.selected) {
                BookShelfManager.getInstance().removeSelected(getFragment().getBookList(), itemView.item);
                itemView.cover.updateSelectStatus(true, false);
            } else {
                BookShelfManager.getInstance().addSelected(getFragment().getBookList(), itemView.item);
                itemView.cover.updateSelectStatus(true, true);
            }
        } else if (itemView.item.isFolder()) { // 点击文件夹
            openFolder(itemView.item.shelfId, itemView.item.shelfName);
        } else {
            openBook(itemView.item, itemView.cover);
        }
    }

    /**
     * Returns true only when the long press entered edit mode; in edit mode, on a null view or
     * item, on a detached view, or on a quick repeat it returns false.
     */
    public boolean onItemLongClick(BookShelfItemView itemView) {
        if (!isViewAttached()) return false;
        if (Util.inQuickClick()) return false;

        if (!BookShelfManager.getInstance().isEditMode() && itemView != null) {
            if (itemView.item == null) {
                return false;
            } else {
                // enterEditMode loads the folder and list into the manager before the pressed item
                // is added as the first selection.
                enterEditMode();
                BookShelfManager.getInstance().addSelected(getFragment().getBookList(), itemView.item);
                itemView.refreshSelectStatus();
                return true;
            }
        }

        return false;
    }

    public void onSearch(String keyword) {
        // The list is reloaded only when filterKeyword returns true.
        if (BookShelfManager.getInstance().filterKeyword(keyword)) {
            getFragment().refreshList();
        }
    }

    public void hideSearchKeyboard() {
        // No-op outside search mode.
        if (!BookShelfManager.getInstance().isSearchMode()) {
            return;
        }

        Util.hideSoftKeyboard(getFragment().getSearchEdit());
        getFragment().getSearchEdit().clearFocus();
    }

    /**
     * Loads the fragment's folder into the manager and hands it the current list before switching
     * layouts, so the title bar's all-selected flag reflects that folder.
     */
    public void enterEditMode() {
        if (!isViewAttached()) return;
        BookShelfManager.getInstance().loadFolder(getFragment().folderId);
        BookShelfManager.getInstance().setBookList(getFragment().getBookList());
        getFragment().showEditLayout();
        getFragment().hideSearchLayout();
        getFragment().updateTitleBar(true, BookShelfManager.getInstance().isAllSelected());
    }

    /**
     * Leaves the edit layout. All-selected with at least one selected book in the list keeps
     * select-all; all-selected with a count of 0 falls to deselectAll. refresh=true reloads the
     * list, false only updates the title bar.
     */
    public void refreshSelection(boolean refresh) {
        if (!isViewAttached()) return;
        BookShelfManager.getInstance().clearFolderSelection(getFragment().folderId);
        getFragment().hideEditLayout();

        if (BookShelfManager.getInstance().isAllSelected() && BookShelfManager.getInstance().countSelectedIn(getFragment().getBookList()) > 0) {
            BookShelfManager.getInstance().selectAll();
            getFragment().showSelectAllLayout();
        } else {
            BookShelfManager.getInstance().deselectAll();
            getFragment().showNormalLayout();
        }
        if (refresh) {
            getFragment().refreshList();
        } else {
            getFragment().updateTitleBar(true, BookShelfManager.getInstance().isAllSelected());
        }
    }

    /**
     * Full reset: drops the selection and search keyword, shows the normal layout and reloads.
     */
    public void cancelSelection() {
        if (!isViewAttached()) return;
        BookShelfManager.getInstance().deselectAll();
        BookShelfManager.getInstance().clearSearchKeyword();
        getFragment().showNormalLayout();
        getFragment().refreshList();
    }

    /**
     * One action with three meanings, checked in order: in edit mode it closes selection without
     * reloading, in search mode it runs the typed query, otherwise it enters edit mode.
     */
    public void onSearchAction() {
        if (BookShelfManager.getInstance().isEditMode()) {
            refreshSelection(false);
        } else if (BookShelfManager.getInstance().isSearchMode()) {
            hideSearchKeyboard();
            onSearch(getFragment().getSearchEdit().getText().toString());
        } else {
            enterEditMode();
        }
    }

    public void onBackAction() {
        // Back inside search mode resets search and selection instead of closing the fragment.
        if (BookShelfManager.getInstance().isSearchMode()) {
            cancelSelection();
        } else {
            getFragment().finish();
        }
    }

    /**
     * Empties the query and resets search but leaves everything selected, showing the select-all
     * layout.
     */
    public void clearSearch() {
        getFragment().showSelectAllLayout();
        getFragment().getSearchEdit().setText("");
        BookShelfManager.getInstance().selectAll();
        BookShelfManager.getInstance().resetSearch();
        getFragment().refreshList();
    }

    /**
     * Toggle: if all folders in the list are selected they are deselected, otherwise selected; the
     * list reloads only when the manager reports a change.
     */
    public void toggleStickTop() {
        if (!isViewAttached()) return;
        if (BookShelfManager.getInstance().isFolderAllSelected(getFragment().getBookList())) {
            if (BookShelfManager.getInstance().deselectFolder(getFragment().getBookList())) {
                getFragment().refreshList();
            }
        } else {
            if (BookShelfManager.getInstance().selectFolder(getFragment().getBookList())) {
                getFragment().refreshList();
            }
        }
    }

    @VersionCode(10700)
    public void onMoveToClick() {
        if (!isViewAttached()) return;
        if (Util.inQuickClick()) return;

        // With nothing selected this opens the folder-name dialog (folder id -1, empty name)
        // instead of the move screen. Otherwise the current folder id and cover sizes travel under
        // the keys BookShelfMoveToPresenter.onCreate reads back.
        if (BookShelfManager.getInstance().getSelectedBooks().size() == 0) {
            showMoveDialog();
        } else {
            Bundle bundle = new Bundle();
            bundle.putInt(BookShelfMoveToPresenter.KEY_CUR_FOLDER_ID, getFragment().getCurFolderId());
            bundle.putInt(BookShelfMoveToPresenter.KEY_BOOKCOVER_WIDTH, getFragment().getBookCoverWidth());
            bundle.putInt(BookShelfMoveToPresenter.KEY_BOOKCOVER_MARGIN_HOR, getFragment().getBookCoverMarginHor());
            bundle.putInt(BookShelfMoveToPresenter.KEY_BOOKCOVER_ITEM_MARGIN_HOR, getFragment().getBookCoverItemMarginHor());
            BookShelfMoveToFragment fragment = new BookShelfMoveToFragment();
            fragment.setArguments(bundle);
            getFragment().getCoverFragmentManager().startFragment(fragment);
        }
    }

    @VersionCode(10700)
    public void onMoreClick() {
        if (!isViewAttached()) return;
        FolderNameDialog.show(getFragment().getActivity(), getFragment().getCurFolderId(), getFragment().getFolderName());
    }

    @VersionCode(10700)
    private void openFolder(int folderId, String folderName) {
        if (!isViewAttached()) return;
        // Folder id and name travel under the keys BookShelfFolderPresenter.onCreate reads back.
        Bundle bundle = new Bundle();
        bundle.putInt(BookShelfFolderPresenter.EXTRA_FOLDER_ID, folderId);
        bundle.putString(BookShelfFolderPresenter.EXTRA_FOLDER_NAME, folderName);
        BookShelfFolderFragment fragment = new BookShelfFolderFragment();
        fragment.setArguments(bundle);
        getFragment().getCoverFragmentManager().startFragment(fragment);
    }

    @VersionCode(10700)
    public void showMoveDialog() {
        if (!isViewAttached()) return;
        FolderNameDialog.show(getFragment().getActivity(), -1, "");
    }
}
