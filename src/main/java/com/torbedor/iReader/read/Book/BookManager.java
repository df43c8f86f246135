package com.torbedor.iReader.read.Book;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.JNI.parser.BookProperty;
import com.torbedor.iReader.JNI.parser.ChapterItem;
import com.torbedor.iReader.JNI.parser.Positon;
import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.bookshelf.item.FileItem;
import com.torbedor.iReader.idea.IdeaManager;
import com.torbedor.iReader.idea.bean.NoteBean;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.net.httpserver.IHttpStream;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * An open book: the shelf record of the file, the layout core that lays it out, where it is
 * opened and what is stored with it (bookmarks, highlights, notes). create() picks the kind of
 * book from the file; BaseBook holds the storage, SerialEpubBook the online serialized books.
 */
public abstract class BookManager {

    /** The book opened last, until release(). */
    private static BookManager sCurrentBook;

    protected LayoutCore layoutCore;
    protected BookItem bookItem;
    protected BookProperty bookProperty;
    protected String filePath;
    /** Position the book opens at; the stored read position unless setPosition names another. */
    protected String openOffset;
    protected ArrayList catalogItems;
    protected boolean fineBook;
    protected IHttpStream streamHandler;
    protected WeakReference<IdeaManager> listenerRef;

    private boolean mIsEpub;
    private boolean mIsPrepared;
    private String mSearchStartPosition;

    protected BookManager(String path) {
        filePath = path;
        bookItem = DBAdapter.getInstance().queryBook(path);
        if (bookItem == null) {
            bookItem = new BookItem(path);
            bookItem.mName = FILE.getNameNoPostfix(path);
            bookItem.mType = FileItem.getInitBookType(path);
        }
        openOffset = bookItem.mReadPosition;
    }

    /**
     * Returns the book for the file at path, or null when there is no such file. Online serialized
     * books (type 24) are SerialEpubBooks; every other file is laid out by the engine as it is.
     */
    public static BookManager create(String path) {
        if (StringUtil.isEmpty(path) || !FILE.isExist(path)) {
            return null;
        }
        BookManager book;
        if (FileItem.getInitBookType(path) == 24) {
            book = new SerialEpubBook(path);
        } else {
            book = new BaseBook(path) {
            };
        }
        sCurrentBook = book;
        return book;
    }

    /** Writes a book record back to the shelf. */
    public static void update(BookItem item) {
        if (item == null) {
            return;
        }
        if (item.mID == -1) {
            DBAdapter.getInstance().insertBook(item);
        } else {
            DBAdapter.getInstance().updateBook(item);
        }
    }

    /** Forgets the open book of this record. */
    public static void release(BookItem item) {
        if (sCurrentBook != null && (item == null || sCurrentBook.bookItem == item)) {
            sCurrentBook = null;
        }
    }

    /**
     * A shelf record changed elsewhere (a refund): it is written back, and when it is the open
     * book, that book takes the new record and builds its catalog again.
     */
    public static void refreshBook(BookItem item) {
        update(item);
        BookManager book = sCurrentBook;
        if (book != null && item != null && book.bookItem.mBookID == item.mBookID) {
            book.bookItem = item;
            book.catalogItems = null;
        }
    }

    /* ---------------- what each kind of book does ---------------- */

    /*
     * Each call is declared under the name BaseBook implements; the reader's callers name several
     * of them in other ways too, and those names pass the call on.
     */

    public abstract void saveReadPosition(float w, float h);

    public void setOffset(float w, float h) {
        saveReadPosition(w, h);
    }

    public void saveProgress(float w, float h) {
        saveReadPosition(w, h);
    }

    public void setReadPosition(float w, float h) {
        saveReadPosition(w, h);
    }

    public abstract boolean addBookMark(String summary, float w, float h);

    public boolean addBookmark(String summary, float w, float h) {
        return addBookMark(summary, w, h);
    }

    public abstract boolean isBookMarked(String summary, float w, float h);

    public boolean hasBookmark(String summary, float w, float h) {
        return isBookMarked(summary, w, h);
    }

    public abstract boolean deleteBookMark2(BookMark bookMark);

    public abstract boolean deleteBookMarks2(ArrayList<BookMark> bookMarks);

    public boolean deleteBookMarks(ArrayList<BookMark> bookMarks) {
        return deleteBookMarks2(bookMarks);
    }

    public boolean deleteBookmarks(ArrayList<BookMark> bookMarks) {
        return deleteBookMarks2(bookMarks);
    }

    public abstract ArrayList<ChapterItem> getCatalog(boolean fromCache);

    public ArrayList<ChapterItem> getChapterList(boolean fromCache) {
        return getCatalog(fromCache);
    }

    public ArrayList<ChapterItem> getChapterItems(boolean fromCache) {
        return getCatalog(fromCache);
    }

    public abstract ArrayList<BookMark> getBookMarks();

    public ArrayList<BookMark> getBookMarkList() {
        return getBookMarks();
    }

    public ArrayList<BookMark> getBookmarkList() {
        return getBookMarks();
    }

    public abstract ArrayList<BookHighLight> getHighLights();

    public abstract void clearHighlights();

    public abstract void deleteNote(NoteBean noteBean);

    public void deleteBookHighlight(NoteBean noteBean) {
        deleteNote(noteBean);
    }

    public void deleteHighlight(NoteBean noteBean) {
        deleteNote(noteBean);
    }

    public void removeHighlight(NoteBean noteBean) {
        deleteNote(noteBean);
    }

    public abstract void deleteOverlapHighlights();

    public void deleteSelectedHighlights() {
        deleteOverlapHighlights();
    }

    public abstract long addNote(NoteBean noteBean);

    public long addIdea(NoteBean noteBean) {
        return addNote(noteBean);
    }

    public abstract long addNoteWithType(NoteBean noteBean, int noteType);

    public long setNoteType(NoteBean noteBean, int noteType) {
        return addNoteWithType(noteBean, noteType);
    }

    public abstract long addHighlight(String remark, int color, int type);

    public abstract void editNoteRemark(NoteBean noteBean, String remark);

    public void addRemark(NoteBean noteBean, String remark) {
        editNoteRemark(noteBean, remark);
    }

    public void updateRemark(NoteBean noteBean, String remark) {
        editNoteRemark(noteBean, remark);
    }

    public abstract void setHighlightColor(BookHighLight bookHighLight, int color);

    public abstract void setHighlightColorAndType(BookHighLight bookHighLight, int color, int notesType);

    public void editHighlight(BookHighLight bookHighLight, int color, int notesType) {
        setHighlightColorAndType(bookHighLight, color, notesType);
    }

    public abstract int getCatalogCount();

    public abstract boolean canTextToSpeech();

    public boolean isTtsEnabled() {
        return canTextToSpeech();
    }

    public abstract boolean canConvertTraditional();

    public abstract boolean openBook();

    public abstract ArrayList<NoteBean> getAllNotes();

    public abstract String getChapterPath(String url);

    public abstract Positon getPositionByKey(String url);

    public abstract void onPageTouch(Object obj, float w, float h);

    public abstract boolean hasExtra();

    public abstract int getDefaultMode();

    public abstract String getExtraInfo();

    public abstract IHttpStream getStreamHandler();

    public IHttpStream getMediaStream() {
        return getStreamHandler();
    }

    public abstract boolean isSupportedFeature();

    public abstract boolean isSupportedAction();

    public abstract boolean isAutoPaging();

    public abstract boolean isLocked();

    public abstract boolean isEnabled();

    /* ---------------- defaults that online books change ---------------- */

    public int getChapterCount() {
        return layoutCore == null ? 0 : layoutCore.getChapterCount();
    }

    public int getExtraCount() {
        return 0;
    }

    public void prefetchChapters(int chapIndex) {
    }

    public int getPageLimit() {
        return 0;
    }

    /** Whether the whole catalog is at hand; a local book's catalog comes from its file. */
    public boolean isCatalogCached() {
        return true;
    }

    public int getCatalogBookId() {
        return bookItem.mBookID;
    }

    public int getCatalogChapterCount() {
        return getChapterCount();
    }

    /* ---------------- the open book ---------------- */

    public BookItem getBookItem() {
        return bookItem;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getPath() {
        return getFilePath();
    }

    public int getBookType() {
        return bookItem.mType;
    }

    /** The key the book's notes are stored and synced under: its store id, or its file name. */
    public String getBookKey() {
        return bookItem.mBookID > 0 ? String.valueOf(bookItem.mBookID) : FILE.getName(filePath);
    }

    public void setIsEPUBBook(boolean isEpub) {
        mIsEpub = isEpub;
    }

    /** An online EPUB opened for a look only: it is not on the shelf. */
    public boolean isTemporary() {
        return mIsEpub && bookItem.mShelfHide;
    }

    /** A file of the user's own, as against a book of the store. */
    public boolean isLocalBook() {
        return bookItem.mBookID <= 0;
    }

    public boolean isFineBook() {
        return fineBook;
    }

    public boolean isFixedLayout() {
        return false;
    }

    /** Whether the book sets its own text direction (then isVerticalLayout is the book's). */
    public boolean hasLayoutDirection() {
        return false;
    }

    public boolean isVerticalLayout() {
        return ConfigMgr.getInstance().getReadConfig().mIsVLayout;
    }

    /** Fine books carry their own fonts, which the engine may not have. */
    public boolean needCheckFonts() {
        return fineBook;
    }

    /** Chapter turns are refused while nothing is laid out. */
    public boolean isTurnBlocked() {
        return layoutCore == null || !layoutCore.isBookOpened();
    }

    public void setIdeaManager(WeakReference<IdeaManager> ideaManager) {
        listenerRef = ideaManager;
    }

    /** Sets the position the book opens at. */
    public void setPosition(String position) {
        openOffset = position;
    }

    /** The current position once the book is open, else the one it will open at. */
    public String getPosition() {
        if (layoutCore != null && layoutCore.isBookOpened()) {
            return layoutCore.getPosition();
        }
        return openOffset;
    }

    /**
     * Goes to the start of a chapter; before the book is open, it opens there. The chapter read
     * now (the reader names it on each page shown) stays at its page.
     */
    public void setPosition(int chapIndex) {
        if (chapIndex == getCurrentChapterIndex()) {
            return;
        }
        if (layoutCore != null && layoutCore.isBookOpened()) {
            layoutCore.onGotoChap(chapIndex);
        } else {
            openOffset = core.createPosition(chapIndex, 0, false);
        }
    }

    public void gotoPosition(String position) {
        if (layoutCore != null && !StringUtil.isEmpty(position)) {
            layoutCore.onGotoPosition(position);
        }
    }

    /** The position where an in-book search began, to go back to. */
    public void setSearchStartPosition(String position) {
        mSearchStartPosition = position;
    }

    public String getRestorePosition() {
        return mSearchStartPosition;
    }

    public void setLayoutCore(LayoutCore core) {
        layoutCore = core;
    }

    public LayoutCore getLayoutCore() {
        return layoutCore;
    }

    public boolean isPrepared() {
        return mIsPrepared;
    }

    /** Opens the book in the layout core; the engine then reports through the reader's handler. */
    public void prepare() {
        mIsPrepared = openBook();
    }

    /** Opens the book again at the current position (after a DRM check). */
    public void reloadBook() {
        if (layoutCore == null) {
            return;
        }
        String position = getPosition();
        if (!StringUtil.isEmpty(position)) {
            openOffset = position;
        }
        mIsPrepared = openBook();
    }

    /**
     * Called before the engine opens the file: with no position asked for, the book opens where
     * it was left.
     */
    protected void prepareOpen() {
        if (StringUtil.isEmpty(openOffset)) {
            openOffset = bookItem.mReadPosition;
        }
        if (openOffset == null) {
            openOffset = "";
        }
    }

    /** Puts the stored highlights into the layout core again, after notes came in by sync. */
    public void reloadSyncData() {
        if (layoutCore == null) {
            return;
        }
        clearHighlights();
        ArrayList<BookHighLight> highLights = getHighLights();
        if (highLights != null) {
            for (BookHighLight highLight : highLights) {
                layoutCore.addHighlightItem(highLight.id, highLight.getType(), highLight.positionS, highLight.positionE);
            }
        }
    }

    /**
     * The note was deleted elsewhere ("action_delete_idea", sent by a web page): the open book
     * drops it as the sender does when no reader takes the broadcast.
     */
    public void refreshNote(NoteBean note) {
        deleteNote(note);
    }

    public boolean isOpenReady() {
        return layoutCore != null && layoutCore.isBookOpened();
    }

    public boolean isLoading() {
        return !isOpenReady();
    }

    /** 0-based index of the chapter read now (of the open position before the book is open). */
    public int getCurrentChapterIndex() {
        if (layoutCore != null && layoutCore.isBookOpened()) {
            return layoutCore.getChapIndexCur();
        }
        return StringUtil.isEmpty(openOffset) ? 0 : core.getPositionChapIndex(openOffset);
    }

    public int getChapIndex() {
        return getCurrentChapterIndex();
    }

    public int getChapterIndex() {
        return getCurrentChapterIndex();
    }

    public int getCurChapterIndex() {
        return getCurrentChapterIndex();
    }

    public boolean hasPrevChap() {
        return isOpenReady() && layoutCore.getChapIndexCur() > 0;
    }

    public boolean hasNextChap() {
        return isOpenReady() && layoutCore.hasNextChap();
    }

    public String getChapterName(String position) {
        return layoutCore == null ? "" : layoutCore.getChapterNameByPosition(position);
    }
}
