/*
 * Implements the shared book operations on top of layoutCore, the layout engine held by
 * BookManager, and the DBAdapter database: saving the read position, bookmarks, the catalog, and
 * creating, merging, editing and deleting highlights and percent ideas. Highlight creation follows
 * a fixed order: insert the database row, tell the listener in listenerRef, register the item with
 * layoutCore, then resolve any merge layoutCore reports. When a merge happens, the absorbed rows
 * are deleted and their sync keys are submitted to BookMarkSyncManager. Most methods read the
 * current position, chapter or highlight selection from layoutCore, so they depend on the book
 * having been opened through openBook.
 */
package com.torbedor.iReader.read.Book;

import android.database.Cursor;
import android.text.TextUtils;

import com.torbedor.iReader.idea.db.ParagraphIdeaDAO;
import com.torbedor.iReader.idea.db.PercentIdeaDAO;

import com.torbedor.net.httpserver.IHttpStream;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.JNI.highlight.MarkResult;
import com.torbedor.iReader.JNI.parser.ChapterItem;
import com.torbedor.iReader.JNI.parser.Positon;
import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.bookshelf.ui.BookSHUtil;
import com.torbedor.iReader.idea.bean.PercentIdeaBean;
import com.torbedor.iReader.idea.bean.ParagraphIdeaBean;
import com.torbedor.iReader.idea.bean.NoteBean;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.Config.Config_Read;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.ui.view.widget.editor.ZyEditorHelper;
import com.torbedor.read.iReader.plugin.R;

import note.sync.BookIdeaKeys;
import note.sync.BookMarkSyncManager;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;

public abstract class BaseBook extends BookManager {

    /**
     * Stream for one book resource, set by BookStreamHandler on each request it serves; it is a
     * single field on the book, so it holds only the most recent resource.
     */
    protected InputStream resStream;

    protected BaseBook(String filePath) {
        super(filePath);
    }

    /**
     * Copies the current position and percent from layoutCore into bookItem when the book is open,
     * stamps the read time, then inserts the book if it has no row yet (mID -1) or updates it. If
     * the book is open but layoutCore reports no position, it returns without saving anything, not
     * even the time. Under time sort, pushBookToFirstOrder runs only for an updated book, not for
     * a newly inserted one.
     */
    @Override
    public void saveReadPosition(float w, float h) {
        if (layoutCore != null && layoutCore.isBookOpened()) {
            String pos = layoutCore.getPosition();
            if (pos == null) {
                return;
            }

            bookItem.mReadPosition = pos;
            bookItem.mReadPercent = layoutCore.getPositionPercent();
        }
        bookItem.mReadTime = System.currentTimeMillis();
        if (bookItem.mID == -1) {
            DBAdapter.getInstance().insertBook(bookItem);
        } else {
            DBAdapter.getInstance().updateBook(bookItem);
            if (BookSHUtil.isTimeSort()) {
                DBAdapter.getInstance().pushBookToFirstOrder(bookItem.mID);
            }
        }
    }

    /**
     * Builds a bookmark from layoutCore's current position, chapter index and percent, with a
     * summary passed through Util.getMaxLenStr with 150, and returns true when the insert gives a
     * row id other than -1. The summary argument is not used. A chapter with no name is labelled
     * by the idea_from_chapter string with the 1-based index, so chapter index 0 shows as 1.
     */
    @Override
    public boolean addBookMark(String summary, float w, float h) {
        if (layoutCore == null) {
            return false;
        }
        String pos = layoutCore.getPosition();
        if (pos == null) {
            return false;
        }

        BookMark bookMark = new BookMark();
        bookMark.mPositon = pos;
        bookMark.mChapterId = layoutCore.getChapIndexCur();
        bookMark.mPercent = layoutCore.getPositionPercent();
        bookMark.mBookID = bookItem.mBookID;
        bookMark.mSummary = Util.getMaxLenStr(layoutCore.getPositionContent(), 150);
        bookMark.mDate = System.currentTimeMillis();
        bookMark.mChapterId = layoutCore.getChapIndexCur();
        bookMark.mChapterName = TextUtils.isEmpty(layoutCore.getChapterNameCur()) ? String.format(APP.getString(R.string.idea_from_chapter), layoutCore.getChapIndexCur() + 1) : layoutCore.getChapterNameCur();
        return (DBAdapter.getInstance().insertBookMark(bookMark)) != -1;
    }

    /**
     * Checks the database for a bookmark with this book id and the exact current position string;
     * summary, w and h are not used. A missing layoutCore gives false, while a null position gives
     * true.
     */
    @Override
    public boolean isBookMarked(String summary, float w, float h) {
        if (layoutCore == null) {
            return false;
        }
        String pos = layoutCore.getPosition();
        if (pos == null) {
            return true;
        }

        BookMark bookMark = new BookMark();
        bookMark.mPositon = pos;
        bookMark.mBookID = bookItem.mBookID;
        return DBAdapter.getInstance().queryByUniQuecheckBookMarkExsit(bookMark.mBookID, bookMark.mPositon);
    }

    @Override
    public boolean deleteBookMark2(BookMark bookMark) {
        return DBAdapter.getInstance().deleteBookMark(bookMark.mID);
    }

    @Override
    public boolean deleteBookMarks2(ArrayList<BookMark> bookMarks) {
        return DBAdapter.getInstance().deleteBookMarks(bookMarks);
    }

    /**
     * Builds the catalog once from layoutCore and caches it in catalogItems; fromCache is ignored
     * and later calls return the same list. If layoutCore is null on the first call, an empty list
     * is cached and returned from then on.
     */
    @Override
    public ArrayList<ChapterItem> getCatalog(boolean fromCache) {
        if (catalogItems == null) {
            catalogItems = new ArrayList();
            if (layoutCore != null) {
                int count = layoutCore.getCatalogCount();
                for (int i = 0; i < count; ++i) {
                    catalogItems.add((ChapterItem) layoutCore.getCatalogItemByPositon(i));
                }
            }
        }
        return catalogItems;
    }

    @Override
    public ArrayList<BookMark> getBookMarks() {
        return DBAdapter.getInstance().queryBookMarksA(bookItem.mBookID);
    }

    @Override
    public ArrayList<BookHighLight> getHighLights() {
        return DBAdapter.getInstance().queryHighLightsList(bookItem.mBookID);
    }

    @Override
    public void clearHighlights() {
        if (layoutCore == null) {
            return;
        }
        layoutCore.clearHighlightItems();
    }

    /**
     * After the local delete, the listener is told of the removal and, for a non-private note,
     * asked to upload the deletion. Without a live listener the method stops after the local
     * delete, so nothing is uploaded and the info bar is not refreshed.
     */
    @Override
    public void deleteNote(NoteBean noteBean) {
        if (noteBean == null || layoutCore == null) {
            return;
        }

        // Highlights are removed from both the database and the layout core. Any other note must
        // be an PercentIdeaBean and is deleted through NoteStore.
        boolean noteType = noteBean instanceof BookHighLight;
        if (noteType) {
            DBAdapter.getInstance().deleteHighLight(noteBean.id);
            layoutCore.deleteHighlightItem(noteBean.id, ((BookHighLight) noteBean).getType());
        } else {
            PercentIdeaDAO.getInstance().delete((PercentIdeaBean) noteBean);
        }

        if (listenerRef == null || listenerRef.get() == null) {
            return;
        }

        if (noteType) {
            listenerRef.get().deleteNote((BookHighLight) noteBean);
        } else if (noteBean instanceof PercentIdeaBean) {
            listenerRef.get().deletePercengNote((PercentIdeaBean) noteBean);
        }

        if (!noteBean.isPrivate()) {
            listenerRef.get().uploadDel(noteBean, false, null);
        }

        if (noteBean instanceof PercentIdeaBean) {
            layoutCore.onRefreshInfobar();
        }
    }

    /**
     * Calls deleteHighlightOverlap with 0 and then 1 and joins the returned id arrays, a null
     * array counting as empty, into deleteIds; for example 2 ids and 1 id give a 3-element array
     * with the second call's id at index 2.
     */
    @Override
    public void deleteOverlapHighlights() {
        long[] ssideIds = layoutCore.deleteHighlightOverlap(0), esideIds = layoutCore.deleteHighlightOverlap(1);
        int ssideCount = ssideIds == null ? 0 : ssideIds.length, esideCount = esideIds == null ? 0 : esideIds.length;
        if (ssideCount > 0 || esideCount > 0) {
            String bookKey;
            long[] deleteIds = new long[ssideCount + esideCount];
            if (ssideCount > 0) {
                System.arraycopy(ssideIds, 0, deleteIds, 0, ssideCount);
            }
            if (esideCount > 0) {
                System.arraycopy(esideIds, 0, deleteIds, ssideCount, esideCount);
            }
            // Database rows are removed and the deletion synced only when the book has a non-blank
            // sync key; otherwise the items leave layoutCore but their rows stay.
            if (deleteIds.length > 0 && !StringUtil.isBlank(bookKey = BookIdeaKeys.toSyncKey(getBookKey()))) {
                // collect the sync keys of the highlights being deleted
                ArrayList<String> syncKeys = new ArrayList<>();
                // The uniquecheck values are read before the rows are deleted, since the rows are
                // gone afterwards.
                Cursor c = DBAdapter.getInstance().queryHighLightByKeyIds(deleteIds);
                while (c.moveToNext()) {
                    syncKeys.add(c.getString(c.getColumnIndex("uniquecheck")));
                }
                c.close();

                for (long deleteId : deleteIds) {
                    DBAdapter.getInstance().deleteHighLight(deleteId);
                }

                BookMarkSyncManager.getInstance().submitDeleted(2, bookKey, syncKeys);
            }
        }
    }

    /**
     * Copies an existing note as a new highlight of type 2 through insertNote.
     */
    @Override
    public long addNote(NoteBean noteBean) {
        return insertNote(noteBean, 2);
    }

    /**
     * Only types 0 and 1 are accepted; any other type returns -1 without touching the database.
     */
    @Override
    public long addNoteWithType(NoteBean noteBean, int noteType) {
        if (noteType == 0 || noteType == 1) {
            return insertNote(noteBean, noteType);
        } else {
            return -1;
        }
    }

    /**
     * Creates a new highlight row copied from noteBean with notesType set to nextType, registers
     * it with layoutCore and returns the new id. It returns -1 at once when layoutCore or noteBean
     * is null or when the note already has type nextType. noteBean itself is not modified; only
     * the copy is written.
     */
    public long insertNote(NoteBean noteBean, int nextType) {
        long highlightId = -1;
        if (layoutCore == null || noteBean == null || noteBean.notesType == nextType) {
            return highlightId;
        }

        BookHighLight newHighlight = null;
        newHighlight = new BookHighLight();
        newHighlight.bookId = noteBean.bookId;
        newHighlight.positionS = noteBean.positionS;
        newHighlight.positionE = noteBean.positionE;
        newHighlight.notesType = nextType;
        newHighlight.summary = noteBean.summary;
        newHighlight.chapterName = noteBean.chapterName;
        newHighlight.remark = noteBean.remark;
        newHighlight.startChapterIndex = noteBean.startChapterIndex;
        newHighlight.endChapterIndex = noteBean.endChapterIndex;
        newHighlight.startPercentInChapter = noteBean.startPercentInChapter;
        newHighlight.endPercentInChapter = noteBean.endPercentInChapter;
        newHighlight.id = DBAdapter.getInstance().insertHighLight(newHighlight);

        // The paragraph idea copies the source idea's chapter, paragraph and offset and links to
        // the new row through notesId; a note without mIdea gets an empty ParagraphIdeaBean, which
        // is still inserted at the end.
        ParagraphIdeaBean ideaItem = new ParagraphIdeaBean();
        if (noteBean instanceof BookHighLight) {
            BookHighLight tmp = (BookHighLight) noteBean;
            if (tmp.mIdea != null) {
                ideaItem.chapterId = tmp.mIdea.chapterId;
                ideaItem.paragraphId = tmp.mIdea.paragraphId;
                ideaItem.paragraphOffset = tmp.mIdea.paragraphOffset;
                ideaItem.notesId = newHighlight.id;
                ideaItem.bookId = tmp.mIdea.bookId;
            }
        }
        newHighlight.mIdea = ideaItem;

        // The listener hears of the note only when the insert gave an id other than -1.
        if ((listenerRef != null) && (listenerRef.get() != null) && (newHighlight.id != -1)) {
            listenerRef.get().addNote(newHighlight);
        }

        // Layout work runs only for a positive id, so a failed insert skips layoutCore but still
        // reaches the paragraph idea insert at the end.
        if (newHighlight.id > 0) {
            boolean mergeAnnounce = false;
            final MarkResult mMergeRet = new MarkResult();
            if (nextType == 2) {
                // 底层没有需要划线的渲染项目
                layoutCore.addHighlightItem(newHighlight.id, newHighlight.getType(), newHighlight.positionS, newHighlight.positionE);
            } else {
                // 底层需要划线渲染
                int[] pages = new int[2];
                pages[0] = 0;
                pages[1] = 1;
                // Only this branch fills mMergeRet, so only it can lead to a merge.
                layoutCore.createHighlight(newHighlight.id, newHighlight.getType(), newHighlight.getType(), pages, mMergeRet);
                mergeAnnounce = true;
            }

            // On a merge, the absorbed highlights are looked up by the ids from getDelItems; rows
            // with notesType 2 are left alone, the others are deleted, dropped from the listener
            // and their unique keys submitted for sync.
            if (mergeAnnounce && mMergeRet.isMerged()) {
                long[] delItems = mMergeRet.getDelItems();
                final ArrayList<Long> ideaIds = new ArrayList<>();
                Cursor cursor = DBAdapter.getInstance().queryHighLightByKeyIds(delItems);
                int ideaId, idx;
                while (cursor.moveToNext()) {
                    idx = cursor.getColumnIndex("id");
                    ideaId = cursor.getInt(idx);
                    idx = cursor.getColumnIndex("notesType");
                    if (cursor.getInt(idx) != 2) {
                        ideaIds.add((long) ideaId);
                    }
                }
                cursor.close();
                // If the merge kept a paragraph mark, its stored idea replaces the new one, with
                // chapterId set again from layoutCore as a 1-based index.
                if (mMergeRet.getParagraphMarkType() != -1) {
                    ParagraphIdeaBean item = ParagraphIdeaDAO.getInstance().queryByNoteId(mMergeRet.getParagraphMarkID());
                    if (item != null) {
                        item.chapterId = layoutCore.getHighlightParagraphChapterIndex() + 1;
                        newHighlight.mIdea = item;
                    }
                }

                ArrayList<String> syncKeys = new ArrayList<>();
                for (int i = 0, n = ideaIds.size(); i < n; ++i) {
                    DBAdapter.getInstance().deleteHighLight(ideaIds.get(i));

                    // Deletion is uploaded and synced only for notes the listener still holds;
                    // without a listener the rows are deleted but no sync keys are collected, so
                    // nothing is submitted.
                    if (listenerRef != null && listenerRef.get() != null) {
                        long id = ideaIds.get(i);
                        BookHighLight tmp = listenerRef.get().getNote(id);
                        if (tmp != null) {
                            listenerRef.get().uploadDel(tmp, TextUtils.isEmpty(tmp.remark), null);
                            listenerRef.get().deleteNote(tmp);
                            syncKeys.add(tmp.unique);
                        }
                    }
                }

                if (syncKeys.size() > 0) {
                    BookMarkSyncManager.getInstance().submitDeleted(2, String.valueOf(newHighlight.bookId), syncKeys);
                }

                // The merged span from MarkResult becomes the highlight's range, its summary is
                // reread for that span, and style is set to the current time before the row is
                // updated and, if not private, uploaded as added.
                newHighlight.positionS = mMergeRet.getMarkPosS();
                newHighlight.positionE = mMergeRet.getMarkPosE();
                newHighlight.summary = layoutCore.getHighlightContentByPos(newHighlight.positionS, newHighlight.positionE);
                newHighlight.style = System.currentTimeMillis();
                DBAdapter.getInstance().updateHighLight(newHighlight);

                if ((listenerRef != null) && (listenerRef.get() != null) && !newHighlight.isPrivate()) {
                    listenerRef.get().uploadAdd(newHighlight, TextUtils.isEmpty(newHighlight.remark), null);
                }
            }
        }
        // Reached on every path past the first check, including when the highlight insert returned
        // -1.
        ParagraphIdeaDAO.getInstance().insert(newHighlight.mIdea);
        return newHighlight.id;
    }

    /**
     * Creates a non-private highlight from the current selection and returns its id, or -1 when
     * layoutCore is null.
     */
    @Override
    public long addHighlight(String remark, int color, int type) {
        BookHighLight item = createHighlight(remark, color, false, type);
        if (item == null) {
            return -1;
        } else {
            return item.id;
        }
    }

    /**
     * Builds a highlight from layoutCore's current selection: both positions, the selected text,
     * the chapter name, and the 1-based chapter index and percent, which start and end share. It
     * then follows the same insert, listener, layout and merge steps as insertNote, except that
     * the paragraph idea comes from the selection's paragraph id and offset. Returns null only
     * when layoutCore is null; otherwise the item is returned with whatever id the insert gave.
     */
    public BookHighLight createHighlight(String remark, int color, boolean isPrivateNote, int type) {
        if (layoutCore == null) {
            return null;
        }

        BookHighLight hightlightItem = new BookHighLight();
        hightlightItem.bookId = bookItem.mBookID;
        hightlightItem.positionS = layoutCore.getHighlightPosition(true);
        hightlightItem.positionE = layoutCore.getHighlightPosition(false);
        hightlightItem.notesType = type;
        hightlightItem.summary = layoutCore.getHighlightContent(-1, hightlightItem.notesType);
        hightlightItem.chapterName = TextUtils.isEmpty(layoutCore.getChapterNameCur()) ? String.format(APP.getString(R.string.idea_from_chapter), layoutCore.getChapIndexCur() + 1) : layoutCore.getChapterNameCur();
        hightlightItem.remark = remark;
        hightlightItem.color = color;
        hightlightItem.startChapterIndex = layoutCore.getHighlightParagraphChapterIndex() + 1;
        hightlightItem.endChapterIndex = hightlightItem.startChapterIndex;
        hightlightItem.startPercentInChapter = layoutCore.getHighlightStartPercentInChapter();
        hightlightItem.endPercentInChapter = hightlightItem.startPercentInChapter;
        hightlightItem.id = DBAdapter.getInstance().insertHighLight(hightlightItem);

        ParagraphIdeaBean ideaItem = new ParagraphIdeaBean();
        ideaItem.chapterId = layoutCore.getHighlightParagraphChapterIndex() + 1;
        ideaItem.paragraphId = layoutCore.getHighlightParagraphID();
        ideaItem.paragraphOffset = layoutCore.getHighlightParagraphSrcOff();
        ideaItem.notesId = hightlightItem.id;
        ideaItem.bookId = hightlightItem.bookId;
        hightlightItem.mIdea = ideaItem;

        if ((listenerRef != null) && (listenerRef.get() != null) && (hightlightItem.id != -1)) {
            listenerRef.get().addNote(hightlightItem);
        }

        if (hightlightItem.id > 0) {
            boolean mergeAnnounce = false;
            final MarkResult mMergeRet = new MarkResult();
            if (type == 2) {
                // 底层没有需要划线的渲染项目
                layoutCore.addHighlightItem(hightlightItem.id, hightlightItem.getType(), hightlightItem.positionS, hightlightItem.positionE);
            } else {
                // 底层需要划线渲染
                int[] pages = new int[2];
                pages[0] = 0;
                pages[1] = 1;
                layoutCore.createHighlight(hightlightItem.id, hightlightItem.getType(), hightlightItem.getType(), pages, mMergeRet);
                mergeAnnounce = true;
            }

            if (mergeAnnounce && mMergeRet.isMerged()) {
                long[] delItems = mMergeRet.getDelItems();
                final ArrayList<Long> ideaIds = new ArrayList<>();
                Cursor cursor = DBAdapter.getInstance().queryHighLightByKeyIds(delItems);
                int ideaId, columnIndex;
                while (cursor.moveToNext()) {
                    columnIndex = cursor.getColumnIndex("id");
                    ideaId = cursor.getInt(columnIndex);
                    columnIndex = cursor.getColumnIndex("notesType");
                    if (cursor.getInt(columnIndex) != 2) {
                        ideaIds.add((long) ideaId);
                    }
                }
                cursor.close();
                if (mMergeRet.getParagraphMarkType() != -1) {
                    ParagraphIdeaBean item = ParagraphIdeaDAO.getInstance().queryByNoteId(mMergeRet.getParagraphMarkID());
                    if (item != null) {
                        item.chapterId = layoutCore.getHighlightParagraphChapterIndex() + 1;
                        hightlightItem.mIdea = item;
                    }
                }

                ArrayList<String> syncKeys = new ArrayList<>();
                for (int i = 0, n = ideaIds.size(); i < n; ++i) {
                    DBAdapter.getInstance().deleteHighLight(ideaIds.get(i));

                    if ((listenerRef != null) && (listenerRef.get() != null)) {
                        long id = ideaIds.get(i);
                        BookHighLight tmp = listenerRef.get().getNote(id);
                        if (tmp != null) {
                            boolean isPrivate = tmp.isPrivate();
                            listenerRef.get().uploadDel(tmp, TextUtils.isEmpty(tmp.remark), null);
                            listenerRef.get().deleteNote(tmp);
                            syncKeys.add(tmp.unique);
                        }
                    }
                }

                if (syncKeys.size() > 0) {
                    BookMarkSyncManager.getInstance().submitDeleted(2, String.valueOf(hightlightItem.bookId), syncKeys);
                }

                hightlightItem.positionS = mMergeRet.getMarkPosS();
                hightlightItem.positionE = mMergeRet.getMarkPosE();
                hightlightItem.summary = layoutCore.getHighlightContentByPos(hightlightItem.positionS, hightlightItem.positionE);
                // The summary is read by highlight id, first with 0 and, if empty, with 1; this
                // replaces the value read by position just before.
                hightlightItem.summary = layoutCore.getHighlightContent((int) hightlightItem.id, 0);
                if (TextUtils.isEmpty(hightlightItem.summary)) {
                    hightlightItem.summary = layoutCore.getHighlightContent((int) hightlightItem.id, 1);
                }
                hightlightItem.style = System.currentTimeMillis();
                DBAdapter.getInstance().updateHighLight(hightlightItem);

                if ((listenerRef != null) && (listenerRef.get() != null) && !hightlightItem.isPrivate()) {
                    listenerRef.get().uploadAdd(hightlightItem, TextUtils.isEmpty(hightlightItem.remark), null);
                }
            }
        }
        ParagraphIdeaDAO.getInstance().insert(hightlightItem.mIdea);
        return hightlightItem;
    }

    /**
     * Sets the remark and its plain form from ZyEditorHelper.fromHtmlOnlyHandleEmot, an empty
     * remark giving an empty string. For a highlight with layoutCore present, the row is updated
     * and layoutCore gets the type read before the remark changed and the type after it.
     */
    @Override
    public void editNoteRemark(NoteBean noteBean, String remark) {
        if (noteBean != null) {
            if (noteBean instanceof BookHighLight && layoutCore != null) {
                BookHighLight item = (BookHighLight) noteBean;
                int oldType = item.getType();
                noteBean.remark = remark;
                noteBean.remarkSimpleFormat = StringUtil.isEmpty(noteBean.remark) ? "" : ZyEditorHelper.fromHtmlOnlyHandleEmot(noteBean.remark);
                DBAdapter.getInstance().updateHighLight(item);
                layoutCore.editHighlightItem(noteBean.id, oldType, item.getType());
            } else {
                // A note that is not a highlight must be an PercentIdeaBean. Only this branch stamps
                // style with the current time.
                noteBean.style = System.currentTimeMillis();
                noteBean.remark = remark;
                noteBean.remarkSimpleFormat = StringUtil.isEmpty(noteBean.remark) ? "" : ZyEditorHelper.fromHtmlOnlyHandleEmot(noteBean.remark);
                PercentIdeaDAO.getInstance().update((PercentIdeaBean) noteBean);
            }
        }
    }

    /**
     * Only the database row changes here; layoutCore keeps its rendered item.
     */
    @Override
    public void setHighlightColor(BookHighLight bookHighLight, int color) {
        bookHighLight.color = color;
        DBAdapter.getInstance().updateHighLight(bookHighLight);
    }

    @Override
    public void setHighlightColorAndType(BookHighLight bookHighLight, int color, int notesType) {
        bookHighLight.color = color;
        bookHighLight.notesType = notesType;
        DBAdapter.getInstance().updateHighLight(bookHighLight);
    }

    @Override
    public int getCatalogCount() {
        if (layoutCore == null) {
            return 0;
        }
        return layoutCore.getCatalogCount();
    }

    /**
     * With no book property loaded, both text to speech and conversion are allowed.
     */
    @Override
    public boolean canTextToSpeech() {
        return bookProperty == null || bookProperty.canTextToSpeach();
    }

    @Override
    public boolean canConvertTraditional() {
        return bookProperty == null || bookProperty.canFanjianConversion();
    }

    @Override
    public boolean openBook() {
        if (layoutCore == null) {
            return false;
        }

        bookProperty = layoutCore.getBookProperty();
        if (bookProperty != null) {
            bookItem.mAuthor = bookProperty.getBookAuthor();
            bookItem.mName = bookProperty.getBookName();
            bookItem.mBookID = bookProperty.getBookId();
            bookItem.mType = bookProperty.getBookType();
            DBAdapter.getInstance().updateBook(bookItem);
        }

        applyReadConfig();
        layoutCore.insertCover(1, PATH.getCoverDir() + "copyright.xhtml");
        layoutCore.insertCover(2, PATH.getCoverDir() + "copyright.xhtml");
        prepareOpen();

        return layoutCore.openPosition(filePath, openOffset);
    }

    /**
     * Language conversion stays on only if the book allows it, and the result is written back into
     * the config object from ConfigMgr. The layout direction and turn effect are reset only when
     * the book's vertical layout differs from the config; applyConfigChange runs in every case.
     */
    protected void applyReadConfig() {
        Config_Read mReadConfig = ConfigMgr.getInstance().getReadConfig();
        mReadConfig.mLanguage = canConvertTraditional() && mReadConfig.mLanguage;
        layoutCore.setConfigLanguage(mReadConfig.mLanguage ? 1 : 0);
        if (isVerticalLayout() != ConfigMgr.getInstance().getReadConfig().mIsVLayout) {
            layoutCore.setConfigIsVerticalLayout(isVerticalLayout());
            layoutCore.reloadTurnEffect();
        }
        layoutCore.applyConfigChange();
    }

    /**
     * Merges the book's highlights and percent ideas into one list ordered by BookIdeaKeys'
     * comparator and fills each note's remarkSimpleFormat from its remark. Either query returning
     * null counts as empty.
     */
    @Override
    public ArrayList<NoteBean> getAllNotes() {
        ArrayList<NoteBean> allNotes = new ArrayList<>();

        ArrayList<BookHighLight> highlights = DBAdapter.getInstance().queryHighLightsList(bookItem.mBookID);
        if (highlights != null) {
            allNotes.addAll(highlights);
        }

        ArrayList<PercentIdeaBean> notes = PercentIdeaDAO.getInstance().queryByBookId(bookItem.mBookID);
        if (notes != null) {
            allNotes.addAll(notes);
        }
        Collections.sort(allNotes, BookIdeaKeys.getNoteComparator());

        if (allNotes.size() > 0) {
            for (NoteBean item : allNotes) {
                item.remarkSimpleFormat = ZyEditorHelper.fromHtmlOnlyHandleEmot(item.remark);
            }
        }

        return allNotes;
    }

    /**
     * Defaults for this base class: no chapter path or position by key, no extras, mode 0 and no
     * extra info; subclasses may override them.
     */
    @Override
    public String getChapterPath(String url) {
        return null;
    }

    @Override
    public Positon getPositionByKey(String url) {
        return null;
    }

    @Override
    public void onPageTouch(Object obj, float w, float h) {

    }

    protected ArrayList<String> getExtraList() {
        return null;
    }

    @Override
    public boolean hasExtra() {
        return false;
    }

    @Override
    public int getDefaultMode() {
        return 0;
    }

    @Override
    public String getExtraInfo() {
        return null;
    }

    /** Serves the book's own files (audio and video of its pages) to the local media server. */
    @Override
    public IHttpStream getStreamHandler() {
        // Created on first use and kept in streamHandler for later calls.
        if (streamHandler == null) {
            streamHandler = new BookStreamHandler(this);
        }
        return streamHandler;
    }

    /**
     * Feature and action support and the lock state default to off, auto paging and enabled to on.
     */
    @Override
    public boolean isSupportedFeature() {
        return false;
    }

    @Override
    public boolean isSupportedAction() {
        return false;
    }

    @Override
    public boolean isAutoPaging() {
        return true;
    }

    @Override
    public boolean isLocked() {
        return false;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }
}
