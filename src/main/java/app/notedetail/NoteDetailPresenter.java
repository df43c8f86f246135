/*
 * Backs the note detail screen for one book, covering its highlights, notes and bookmarks. It
 * reads the book id, author and name from the fragment's arguments, and restoreNotes starts a
 * NoteSyncTask. The task's callback stores the returned BookNoteGroup in syncResult and splits it
 * into three tab groups. The delete methods remove an item from the local database and from the
 * visible list, refresh the tab title and loading state, and then submit a change event to
 * BookMarkSyncManager. Deleting and sharing read syncResult, so they depend on a restore having
 * succeeded; the delete methods return false while it is null.
 */
package app.notedetail;

import com.torbedor.iReader.idea.db.PercentIdeaDAO;

import android.os.Bundle;
import android.view.View;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.Entrance.EntranceLauncher;
import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.cloud3.fragment.BookNoteDetailFragment;
import com.torbedor.iReader.idea.bean.NoteBean;
import com.torbedor.iReader.idea.bean.PercentIdeaBean;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.Book.BookMark;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.ui.adapter.NoteListAdapter;
import com.torbedor.iReader.ui.presenter.FragmentPresenter;
import com.torbedor.iReader.ui.view.widget.editor.ZyEditorHelper;
import com.torbedor.iReader.ui.view.widget.linkageView.HeaderAndFooterAdapter;
import com.torbedor.iReader.ui.window.IRequestCallback;
import com.torbedor.read.iReader.plugin.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import app.notesync.NoteGroup;
import app.notesync.NoteSyncTask;
import note.sync.BookIdeaKeys;
import note.sync.BookMarkSyncManager;
import notemodel.BookNoteGroup;
import notemodel.NoteChangeEvent;
import notemodel.NoteShareTarget;

public class NoteDetailPresenter extends FragmentPresenter<BookNoteDetailFragment> {
    /**
     * Tab groups in the order highlights, notes, bookmarks; null until a restore succeeds and
     * buildGroups runs.
     */
    private List<NoteGroup> groups;
    /**
     * Last successful restore result, assigned by the sync callback before the groups are rebuilt
     * from it.
     */
    public BookNoteGroup syncResult;
    private int bookId;
    private String author;
    private String bookName;

    public NoteDetailPresenter(BookNoteDetailFragment fragment) {
        super(fragment);
    }

    public void setBookId(int bookId) {
        this.bookId = bookId;
    }

    @Override public void onCreate(Bundle arg0)
    {
        super.onCreate(arg0);
        // Arguments are read only while the fragment is present; otherwise the fields keep their
        // defaults.
        if (getView() != null) {
            Bundle bundle = getView().getArguments();
            if (bundle != null) {
                // Bundle.getInt yields 0 when "book_id" is absent, so a missing id becomes book 0.
                bookId = bundle.getInt("book_id");
                author = bundle.getString("author");
                bookName = bundle.getString("book_name");
            }

        }
    }

    @Override
    public void onViewCreated(View contentView, Bundle bundle) {
        super.onViewCreated(contentView, bundle);
    }

    /**
     * Posts a restore request for the current bookId with the account's user name; the reply
     * arrives through NoteSyncCallback.
     */
    public void restoreNotes() {
        String url = URL.appendURLParam(URL.URL_RESTORE);
        String userName = Account.getInstance().getUserName();
        String userToken = Account.getInstance().getUserType();

        // The task constructor ignores its first argument and passes null to its base, so no
        // layout core is needed here.
        NoteSyncTask task = new NoteSyncTask(null, bookId, url, userName, userToken);
        task.setCallback(new NoteSyncCallback(this));
        task.execute();
    }

    /**
     * Static and weakly referencing the presenter, so a pending request does not keep the
     * presenter or its fragment reachable.
     */
    static class NoteSyncCallback implements IRequestCallback<BookNoteGroup> {
        WeakReference<NoteDetailPresenter> presenterRef;

        /**
         * Checked again in each posted runnable too, because the presenter can be collected or
         * detached between the response and the main-thread run.
         */
        final boolean isPresenterAttached() {
            return presenterRef != null && presenterRef.get() != null && presenterRef.get().isViewAttached();
        }

        public NoteSyncCallback(NoteDetailPresenter presenter) {
            presenterRef = new WeakReference<>(presenter);
        }

        @Override
        public void onSuccess(BookNoteGroup obj) {
            handleResult(obj);
        }

        /**
         * Groups are rebuilt on the calling thread; the view updates, the list or the load error,
         * are posted to the main thread.
         */
        public void handleResult(BookNoteGroup result) {
            if (isPresenterAttached()) {
                if (result != null) {
                    presenterRef.get().syncResult = result;
                    // buildGroups reads syncResult, so the assignment above must come first.
                    presenterRef.get().groups = presenterRef.get().buildGroups();

                    IreaderApplication.getInstance().runOnMainThread(new UpdateViewRunnable(this, result));
                } else {
                    IreaderApplication.getInstance().runOnMainThread(new ShowFailedRunnable(this));
                }
            }
        }

        @Override
        public void onFailed(int code, String msg) {
            if (isPresenterAttached()) {
                IreaderApplication.getInstance().runOnMainThread(new ShowFailedRunnable(this));
            }
        }
    }

    public List<NoteGroup> getGroups() {
        return groups;
    }

    /**
     * Splits syncResult.highLights by isNote into a lines list and a notes list, tagging each
     * item's style name in place. For example, 5 highlights of which 2 are notes give a lines tab
     * counting 3 and a notes tab counting 2.
     */
    private List<NoteGroup> buildGroups() {
        List<NoteBean> tmpHighlights = new ArrayList<>();
        List<NoteBean> tmpNotes = new ArrayList<>();
        ArrayList<BookHighLight> highLights = syncResult.highLights;

        int num = highLights != null ? highLights.size() : 0;

        for (int i = 0; i < num; i++) {
            BookHighLight item = highLights.get(i);
            if (item.isNote()) {
                item.mStyleName = "STYLE_BOOK_NOTE";
                tmpNotes.add(item);
            } else {
                item.mStyleName = "STYLE_BOOK_LINE";
                tmpHighlights.add(item);
            }
        }

        NoteGroup group4Highlights = new NoteGroup();
        {
            int count = tmpHighlights.size();
            group4Highlights.highlights = BookHighLight.addTitle(tmpHighlights);
            group4Highlights.title = String.format(APP.getString(R.string.tab_line_num), count);
            group4Highlights.tip = APP.getString(R.string.tips_empty_line);
            group4Highlights.icon = R.drawable.empty_user_related;
        }

        NoteGroup group4Notes = new NoteGroup();
        {
            int count = tmpNotes.size();
            group4Notes.highlights = BookHighLight.addTitle(tmpNotes);
            group4Notes.title = String.format(APP.getString(R.string.tab_note_num), count);
            group4Notes.tip = APP.getString(R.string.tips_empty_annotate);
            group4Notes.icon = R.drawable.empty_user_related;
        }

        NoteGroup group4Bookmarks = new NoteGroup();
        {
            // A null bookmark list counts as 0 for the tab title.
            int count = syncResult.bookMarks != null ? syncResult.bookMarks.size() : 0;
            group4Bookmarks.bookmarks = BookMark.addBookMarkTitle(syncResult.bookMarks);
            group4Bookmarks.title = String.format(APP.getString(R.string.tab_bookmark_num), count);
            group4Bookmarks.tip = APP.getString(R.string.tips_empty_bookmark);
            group4Bookmarks.icon = R.drawable.empty_user_related;
        }

        // The list order fixes the tab indices used by the delete methods: 0 lines, 1 notes, 2
        // bookmarks.
        List<NoteGroup> result = new ArrayList<>();
        result.add(group4Highlights);
        result.add(group4Notes);
        result.add(group4Bookmarks);

        return result;
    }

    /**
     * Returns 0 for a null list; otherwise counts the items whose notesType equals type.
     */
    public int countNotesOfType(List<NoteBean> notes, int type) {
        if (notes == null) {
            return 0;
        }
        int count = 0;
        int num = notes.size();

        for (int i = 0; i < num; i++) {
            NoteBean item = notes.get(i);
            if (item.notesType == type) {
                count++;
            }
        }
        return count;
    }

    /**
     * Returns false and changes nothing when no restore result or book item exists. Otherwise the
     * item is deleted from storage and from the adapter's list, the UI is updated, and the change
     * is reported.
     */
    public boolean deleteNote(HeaderAndFooterAdapter adapter, NoteBean beingDeleted, int position) {
        if (syncResult == null) {
            return false;
        }

        BookItem bookItem = syncResult.getBookItem();
        if (bookItem == null) {
            return false;
        }

        // Highlights are deleted by their unique id; any other NoteBean is cast to PercentIdeaBean
        // and deleted through its DAO.
        if (beingDeleted instanceof BookHighLight) {
            DBAdapter.getInstance().deleteHighLight(beingDeleted.unique);
        } else {
            PercentIdeaDAO.getInstance().delete((PercentIdeaBean) beingDeleted);
        }

        String message = "";
        NoteListAdapter inner = (NoteListAdapter) adapter.getInnerAdapter();
        List dataSource = inner.getItems();
        // The adapter's own list is edited in place, so the count below reflects the removal.
        NoteBean.remove(dataSource, position);

        int count = NoteBean.getItemCount(dataSource);

        String title;
        int tabIndex;
        // A note updates tab 1 with the note title; anything else updates tab 0 with the lines
        // title.
        if (beingDeleted.isNote()) {
            title = String.format(APP.getString(R.string.tab_note_num), count);
            message = getView().getResources().getString(R.string.tips_delete_annotate_done);
            tabIndex = 1;
        } else {
            title = String.format(APP.getString(R.string.tab_line_num), count);
            message = getView().getResources().getString(R.string.tips_delete_line_done);
            tabIndex = 0;
        }

        // Sums highlight items across all groups; the bookmark group has no highlights list and
        // adds nothing.
        int totalCount = 0;
        if (getGroups() != null) {
            for (NoteGroup group : getGroups()) {
                int itemCount = 0;
                if (group.highlights != null) {
                    itemCount = NoteBean.getItemCount(group.highlights);
                }
                totalCount += itemCount;
            }
        }

        getView().onPageChanged(totalCount);

        getView().setTabTitle(tabIndex, title);

        adapter.notifyDataSetChanged();
        int remainCount = adapter.getInnerAdapter().getItemCount();
        // 2: tab is empty, 1: tab has items
        int status = remainCount == 0 ? 2 : 1;
        getView().onTabLoadingEnd(tabIndex, 1, status);

        APP.showToast(message);

        // Reported last, using the list after removal so the per-type count is already reduced.
        reportNoteChange(beingDeleted, dataSource, bookItem);

        return true;
    }

    public boolean deleteBookMark(HeaderAndFooterAdapter adapter, BookMark bookMark, int position) {
        return deleteBookMark4(adapter, bookMark, position);
    }

    /**
     * Same flow as deleteNote, fixed to the bookmark tab. The local record is found by a key built
     * from the restored appId and the mark's position.
     */
    public boolean deleteBookMark4(HeaderAndFooterAdapter adapter, BookMark bookMark, int position) {
        if (syncResult == null) {
            return false;
        }

        BookItem bookItem = syncResult.getBookItem();
        String appId = syncResult.appId;

        if (bookItem == null) {
            return false;
        }

        String key = BookIdeaKeys.buildKey(appId, bookMark.mPositon);
        DBAdapter.getInstance().deleteBookMark(key);

        NoteListAdapter inner = (NoteListAdapter) adapter.getInnerAdapter();
        List dataSource = inner.getItems();

        BookMark.remove(dataSource, position);
        // The count after removal feeds both the tab title and the reported bookmark count.
        int count = BookMark.getItemCount(dataSource);

        String title = String.format(APP.getString(R.string.tab_bookmark_num), count);
        // the bookmark tab is at index 2
        getView().setTabTitle(2, title);

        adapter.notifyDataSetChanged();

        int remainCount = adapter.getInnerAdapter().getItemCount();
        int status = remainCount == 0 ? 2 : 1;
        getView().onTabLoadingEnd(2, 1, status);

        APP.showToast(R.string.tips_delete_bookmark_done);

        reportBookMarkChange(bookMark, bookItem, count);

        return true;
    }

    // change: delete
    private void reportNoteChange(NoteBean delete, List<NoteBean> dataSource, BookItem bookItem) {
        // Puts the count of remaining items of the deleted item's type into the matching builder
        // field. For example, if two type-1 items remain, countOfType1 becomes 2. Types other than
        // 0, 1 and 2 set no count, but the unique id is still reported.
        NoteChangeEvent.NoteChangeEventBuilder builder = new NoteChangeEvent.NoteChangeEventBuilder(bookItem);

        int count = countNotesOfType(dataSource, delete.notesType);

        if (delete.notesType == 2) {
            builder.countOfType2 = count;
        } else if (delete.notesType == 1) {
            builder.countOfType1 = count;
        } else if (delete.notesType == 0) {
            builder.countOfType0 = count;
        }

        ArrayList<String> ids = new ArrayList<>();
        ids.add(delete.unique);
        builder.setUniqueIds(ids);

        BookMarkSyncManager.getInstance().submitChange(builder);
    }

    private void reportBookMarkChange(BookMark bookMark, BookItem bookItem, int count) {
        // The reported id is built from the book id and the mark position, and count is the number
        // of bookmarks left after removal.
        NoteChangeEvent.NoteChangeEventBuilder builder = new NoteChangeEvent.NoteChangeEventBuilder(bookItem);
        builder.bookMarkCount = count;

        String key = BookIdeaKeys.buildKey(String.valueOf(bookItem.mBookID), bookMark.mPositon);
        ArrayList<String> ids = new ArrayList<>();
        ids.add(key);
        builder.setUniqueIds(ids);

        BookMarkSyncManager.getInstance().submitChange(builder);
    }

    /**
     * A null target is ignored. Both branches store the remark, set remarkSimpleFormat to "" when
     * the remark is blank or to its emoticon-handled form otherwise, and then persist the item.
     */
    public void updateRemark(NoteBean target, String remark) {
        if (target != null) {
            if (target instanceof BookHighLight) {
                BookHighLight highLight = (BookHighLight) target;
                highLight.getType();
                target.remark = remark;
                target.remarkSimpleFormat = StringUtil.isBlank(target.remark) ? "" :
                        ZyEditorHelper.fromHtmlOnlyHandleEmot(target.remark);
                DBAdapter.getInstance().updateHighLight(highLight);
            } else {
                PercentIdeaBean note = ((PercentIdeaBean) target);
                // For percent ideas, style receives the current time in milliseconds before the
                // update.
                note.style = System.currentTimeMillis();
                note.remark = remark;
                note.remarkSimpleFormat = StringUtil.isBlank(note.remark) ? "" :
                        ZyEditorHelper.fromHtmlOnlyHandleEmot(note.remark);
                PercentIdeaDAO.getInstance().update(note);
            }
        }
    }

    public void shareNote(NoteBean noteBean) {
        if (noteBean == null) {
            return;
        }
        // The device label is the brand and the model number joined with no separator.
        NoteShareTarget shareTarget = syncResult.getShareTarget();
        BookMarkSyncManager.getInstance().share(shareTarget, noteBean, DeviceInfor.mBrand + DeviceInfor.mModelNumber);
    }

    public int getBookId() {
        return bookId;
    }

    public String getAuthor() {
        return author;
    }

    public String getBookName() {
        return bookName;
    }

    /**
     * If the book is not in the local database, the file path stays empty and the launch still
     * proceeds.
     */
    public void openBook(int bookID, String author) {
        DBAdapter adapter = DBAdapter.getInstance();

        String filePath = "";
        BookItem bookItem = adapter.queryBookID(bookID);
        if(bookItem != null) {
            filePath = bookItem.mFile;
        }

        EntranceLauncher.launch(bookID, author, filePath);
    }
}
