/*
 * Presenter for the move-to screen: it restores the current folder id and cover layout sizes
 * passed by BookShelfAllPresenterBase.onMoveToClick. It exposes a MoveToActionListener for the
 * folder list, which closes the screen with or without a result depending on the reported action.
 */
package app.bookshelf.presenter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import app.shelf.list.FolderMoveAdapter;

import com.torbedor.iReader.bookshelf.ui.fragment.BookShelfMoveToFragment;
import com.torbedor.iReader.ui.presenter.FragmentPresenter;

public class BookShelfMoveToPresenter extends FragmentPresenter<BookShelfMoveToFragment> {
    public static final String KEY_CUR_FOLDER_ID = "cur_folder_id";
    public static final String KEY_BOOKCOVER_WIDTH = "bookcover_width";
    public static final String KEY_BOOKCOVER_MARGIN_HOR = "bookcover_margin_hor";
    public static final String KEY_BOOKCOVER_ITEM_MARGIN_HOR = "bookcover_item_margin_hor";

    public int curFolderId;

    public int bookCoverWidth;
    public int bookCoverMarginHor;
    public int bookCoverItemMarginHor;

    /**
     * Initialized at construction, so the listener exists before onCreate runs; it calls back into
     * the two finish methods below.
     */
    public FolderMoveAdapter.MoveListener moveToListener = new MoveToActionListener(this);

    public BookShelfMoveToPresenter(BookShelfMoveToFragment view) {
        super(view);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Bundle b = getView().getArguments();
        if (b != null) {
            curFolderId = b.getInt(KEY_CUR_FOLDER_ID);
            bookCoverWidth = b.getInt(KEY_BOOKCOVER_WIDTH);
            bookCoverMarginHor = b.getInt(KEY_BOOKCOVER_MARGIN_HOR);
            bookCoverItemMarginHor = b.getInt(KEY_BOOKCOVER_ITEM_MARGIN_HOR);
        }
    }

    /**
     * Sets RESULT_OK with bookshelf_action 1 before finishing, so the result is in place while the
     * screen is still open; finishWithoutResult only closes it.
     */
    final void finishWithResult() {
        if (!isViewAttached()) return;
        Intent intent = new Intent();
        intent.putExtra("bookshelf_action", 1);
        getView().setResult(Activity.RESULT_OK, intent);
        getView().finish();
    }

    final void finishWithoutResult() {
        if (!isViewAttached()) return;
        getView().finish();
    }
}
