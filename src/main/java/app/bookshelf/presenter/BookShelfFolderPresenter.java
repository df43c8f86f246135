/*
 * Presenter for a single folder's view of the shelf: it reads the folder id and name from the
 * fragment arguments, loads that folder into the shared BookShelfManager on create, and releases
 * the manager on destroy. All tap and edit handling is inherited.
 */
package app.bookshelf.presenter;

import android.os.Bundle;

import com.torbedor.iReader.bookshelf.ui.fragment.BookShelfFolderFragment;

import bookshelf.BookShelfManager;

public class BookShelfFolderPresenter extends BookShelfAllPresenterBase<BookShelfFolderFragment> {
    public static final String EXTRA_FOLDER_ID = "folder_id";
    public static final String EXTRA_FOLDER_NAME = "folder_name";

    public int folderId;
    public String folderName;

    public BookShelfFolderPresenter(BookShelfFolderFragment view) {
        super(view);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getFragment().getArguments();
        // Missing arguments leave folderId at 0 and folderName null, and folder 0 is still loaded.
        if (bundle != null) {
            folderId = bundle.getInt(EXTRA_FOLDER_ID);
            folderName = bundle.getString(EXTRA_FOLDER_NAME);
        }

        BookShelfManager.getInstance().loadFolder(folderId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BookShelfManager.getInstance().release();
    }

    public void setFolderName(String name) {
        if (!isViewAttached()) return;
        folderName = name;
        getFragment().refreshTitle();
    }
}
