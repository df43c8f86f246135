package com.torbedor.iReader.bookshelf.ui.fragment;

import android.app.Activity;
import android.os.Message;

import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.bookshelf.ui.widget.BookShelfCoverView;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.view.BaseView;

import java.util.List;

import app.bookshelf.presenter.BaseBookShelfPresenter;
import bookshelf.BookShelfOperator;
import model.BookItem2;

/**
 * Base of the shelf screens: the books they show, the activity that hosts their dialogs and the
 * way a book is opened.
 */
public abstract class AbsBookShelfFragment<P extends BaseBookShelfPresenter> extends BaseFragment<P> implements BaseView {
    /** sent by MoveToFolderTask when the move is done */
    public static final int MSG_MOVE_FINISH = 920038;
    /** sent by RenameFolderTask with the new name */
    public static final int MSG_RENAME_FINISH = 920039;
    /** sent when a cloud restore has rewritten the shelf */
    public static final int MSG_RESTORE_FINISH = 920027;

    /** The books the screen shows, in their order. */
    public abstract List<BookItem2> getBookList();

    /** Reads the shelf again and redraws it. */
    public abstract void refreshList();

    /** The activity whose dialogs (confirmations, progress) the screen uses. */
    public ActivityBase getDialogHost() {
        Activity activity = getActivity();
        return activity instanceof ActivityBase ? (ActivityBase) activity : null;
    }

    /** Opens book in the reader; the cover is the view it was opened from. */
    public void startBookActivity(BookItem2 book, BookShelfCoverView cover) {
        if (mPresenter != null) {
            mPresenter.openBookBrowser(true, book);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_MOVE_FINISH:
            case MSG_RESTORE_FINISH:
            case BookShelfOperator.MSG_DELETE_FINISH:
                refreshList();
                return true;
            default:
                return super.handleMessage(msg);
        }
    }
}
