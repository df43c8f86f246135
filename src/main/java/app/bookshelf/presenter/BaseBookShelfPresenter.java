/*
 * Shared presenter base for the bookshelf screens: it gets the typed fragment from the generic
 * view, decides whether a tapped book can be opened, launches it, and drives the delete-all
 * confirmation. Opening runs openBook, then checkBookOpenable, then either the fragment's own
 * startBookActivity or openBookBrowser, which records recovery data before starting the reader and
 * then calls the onOpenFinished hook. Deletion runs showDeleteAllDialog, whose
 * DeleteConfirmListener calls initActionHelper on confirmation. That builds the BookShelfOperator
 * kept in actionHelper, which DialogCancelListener cancels and clears when the dialog tagged
 * DIALOG_TAG is cancelled.
 */
package app.bookshelf.presenter;

import model.BookItem2;

import bookshelf.BookShelfUtil;
import bookshelf.BookshelfSync;
import bookshelf.BookShelfOperator;
import com.torbedor.iReader.core.ebk3.EBK3DownloadManager;
import com.torbedor.iReader.core.serializedEpub.task.ReadOrderTaskDispatcher;

import android.content.Intent;
import android.text.TextUtils;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.StateRecoverUtil;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.bookshelf.ui.fragment.AbsBookShelfFragment;
import com.torbedor.iReader.bookshelf.ui.widget.BookShelfCoverView;
import com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT;
import com.torbedor.iReader.reject.VersionCode;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.presenter.FragmentPresenter;
import com.torbedor.iReader.ui.view.BaseView;
import com.torbedor.iReader.ui.view.widget.dialog.AlertDialogController;
import com.torbedor.read.iReader.plugin.R;

import java.io.File;

public abstract class BaseBookShelfPresenter<V extends AbsBookShelfFragment> extends FragmentPresenter {
    /**
     * Identity token passed as the dialog tag in initActionHelper; DialogCancelListener compares
     * against it, so only cancels carrying this tag cancel the operator.
     */
    static final Object DIALOG_TAG = new Object();
    /**
     * Assigned by initActionHelper and set to null by DialogCancelListener on every cancel
     * callback, so it is null before the first confirmed deletion and after any cancel.
     */
    BookShelfOperator actionHelper;

    @Override
    public BaseView getView() {
        return getFragment();
    }

    public BaseBookShelfPresenter(V view) {
        super(view);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The database is opened and the order dispatcher is disabled on every resume. onPause undoes
        // the cached-shelf restore by resetting its restoring flag.
        DBAdapter.getInstance().open();
        ReadOrderTaskDispatcher.getInstance().setEnabled(false);
        BookshelfSync.restoreCachedBookshelf();
    }

    @Override
    public void onPause() {
        super.onPause();
        BookshelfSync.resetRestoring();
    }

    /**
     * Returns null when no view is attached; callers that dereference it directly depend on an
     * isViewAttached check or on the view being present.
     */
    @SuppressWarnings("unchecked")
    public V getFragment() {
        return super.getView() == null ? null : (V) super.getView();
    }

    /**
     * Types 26 and 27 skip the missing-file download, always take the openBookBrowser branch in
     * openBook, and never start the reader activity inside openBookBrowser.
     */
    @VersionCode(10610)
    public boolean isSpecialType(int type) {
        return 26 == type || 27 == type;
    }

    public void openBook(BookItem2 bookItem, BookShelfCoverView cover) {
        // Rapid repeat taps are dropped, and net-book paths are ignored before any openability
        // check.
        if(Util.inQuickClick()) {
            return;
        }

        if (BookShelfUtil.isNetBookPath(bookItem)) {
            return;
        }

        if (checkBookOpenable(bookItem, cover)) {
            // In multi-window mode or for special types, the fragment's own start is bypassed in
            // favor of openBookBrowser without animation.
            if (!APP.isInMultiWindowMode && !isSpecialType(bookItem.bookType)) {
                getFragment().startBookActivity(bookItem, cover);
            } else {
                openBookBrowser(false, bookItem);
            }
        }
    }

    /**
     * Returns true only when both arguments are present, the cover status is 0, and the path is
     * empty, the file exists, or the type is special. A non-zero status cancels that file's
     * download and reloads the cover state, except statuses 2 and 3 with network type -1, which
     * only show a network error toast.
     */
    private boolean checkBookOpenable(BookItem2 bookItem, BookShelfCoverView cover) {
        if (null == cover || null == bookItem) {
            return false;
        }
        if (bookItem.coverState.mStatus != 0) {
            if ((bookItem.coverState.mStatus == 3 || bookItem.coverState.mStatus == 2)
                    && -1 == Device.getNetworkType()) {
                APP.showToast(R.string.network_general_error);
                return false;
            }
            EBK3DownloadManager.getInstance().cancelDownload(bookItem.filePath);
            BookShelfUtil.loadCoverState(bookItem, cover);
            return false;
        }

        // An empty path skips the existence check and counts as openable; a missing file starts a
        // download and blocks this open attempt.
        if (!TextUtils.isEmpty(bookItem.filePath)) {
            if (!new File(bookItem.filePath).exists() && !isSpecialType(bookItem.bookType)) {
                BookshelfSync.downloadBook(bookItem);
                return false;
            }
        }
        return true;
    }

    public void openBookBrowser(boolean animation, BookItem2 bookItem) {
        if (bookItem == null) return;
        if (!isViewAttached()) return;
        // Recovery data is written before the activity starts, so it is already stored even if the
        // launch below throws and is caught.
        StateRecoverUtil.saveRecoverState(2);
        SPHelperTemp.getInstance().setLong("state_recover_key_id", bookItem.id);
        SPHelperTemp.getInstance().setLong("state_recover_time", System.currentTimeMillis());
        // Multi-window forces the no-animation code: animation=true in multi-window gives
        // requestCode 6.
        animation = APP.isInMultiWindowMode ? false : (animation);
        // request code 4 opens with animation, 6 without
        int requestCode = animation ? 4 : 6;
        try {
            if (!isSpecialType(bookItem.bookType)) {
                Intent filelist = new Intent(getFragment().getActivity(), Activity_BookBrowser_TXT.class);
                filelist.putExtra("FilePath", bookItem.filePath);
                getFragment().startActivityForResult(filelist, requestCode);
                Util.overridePendingTransition(getFragment().getActivity(), 0, 0);
            }
            // The hook also runs for special types, which start no activity here; any Throwable
            // from the launch is only printed, and it skips this call.
            onOpenFinished();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void onOpenFinished() {}

    /**
     * Nothing is shown unless the host activity is an ActivityBase. The listener is registered
     * before showDialog, so the confirm event reaches DeleteConfirmListener.
     */
    public void showDeleteAllDialog() {
        if (!isViewAttached()) return;
        if (getFragment().getActivity() instanceof ActivityBase) {
            AlertDialogController alertDialogController = ((ActivityBase) getFragment().getActivity()).getAlertDialogController();
            String dialogMessage = APP.getString(R.string.bookshelf_all_del_confim);
            ((ActivityBase) getFragment().getActivity()).setDialogEventListener(new DeleteConfirmListener(this), null);
            alertDialogController.showDialog(getFragment().getActivity(), dialogMessage, "", R.array.alert_btn_delete);
        }
    }

    /**
     * The base returns null, which initActionHelper passes to BookShelfOperator.attach;
     * BookShelfPresenter overrides this with the fragment's current book.
     */
    public BookItem2 getSelectedBook() {
        return null;
    }

    /**
     * Registers the cancel listener under DIALOG_TAG before creating the operator, then attaches
     * the selected book and the fragment's list; each call replaces any earlier actionHelper.
     */
    void initActionHelper() {
        if (!isViewAttached()) return;
        getFragment().getDialogHost().setDialogListener(new DialogCancelListener(this), DIALOG_TAG);
        actionHelper = new BookShelfOperator(getFragment().getHandler());
        actionHelper.attach(getSelectedBook(), getFragment().getBookList());
    }
}
