package com.torbedor.iReader.read.Book;

import com.torbedor.iReader.core.serializedEpub.task.ReadOrderTaskDispatcher;
import com.torbedor.iReader.core.serializedEpub.task.ReadOrderTaskManager;
import com.torbedor.iReader.read.Book.ChapterCatalog;
import com.torbedor.net.httpserver.IHttpStream;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.JNI.parser.ChapterItem;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.core.fee.FeeManager;
import com.torbedor.iReader.tools.FILE;

import java.util.ArrayList;

public class EpubBook extends BaseBook {

    ChapterCatalog chapterCatalog;

    protected EpubBook(String bookPath) {
        super(bookPath);
    }

    /**
     * Whether the book is finished, as its item records it.
     */
    public boolean isCompleted() {
        return bookItem != null && bookItem.mBookOverStatus == 1;
    }

    @Override
    public boolean openBook() {
        if (layoutCore == null) {
            return false;
        }

        loadBookProperty();
        applyReadConfig();
        prepareOpen();

        return layoutCore.openPosition(filePath, openOffset);
    }

    @Override
    public void saveReadPosition(float w, float h) {
        // The new-chapter count is cleared before the base class saves, so the zero is written
        // with the position.
        bookItem.mNewChapCount = 0;
        super.saveReadPosition(w, h);
    }

    /**
     * The first call loads the property, creates the catalog and returns loadChapters; later calls
     * return getChapters with fromCache and the current catalog count.
     */
    @Override
    public ArrayList<ChapterItem> getCatalog(boolean fromCache) {
        if (chapterCatalog == null) {
            loadBookProperty();
            chapterCatalog = new ChapterCatalog(bookItem);
            return chapterCatalog.loadChapters();
        } else {
            return chapterCatalog.getChapters(fromCache, getCatalogCount());
        }
    }

    @Override
    public int getChapterCount() {
        if (chapterCatalog == null) {
            return 0;
        } else {
            // totalCount is used when positive, otherwise defaultCount; 0 before the catalog
            // exists.
            return chapterCatalog.totalCount > 0 ? chapterCatalog.totalCount : chapterCatalog.defaultCount;
        }
    }

    @Override
    public int getExtraCount() {
        if (chapterCatalog == null) {
            return 0;
        } else {
            return chapterCatalog.extraCount;
        }
    }

    /**
     * Needs getCatalog to have run first, since chapterCatalog is created there.
     */
    public boolean isCatalogReady() {
        return chapterCatalog.isReady();
    }

    /**
     * Returns at once when bookProperty is already set, so fields are copied only on the first
     * successful load.
     */
    private void loadBookProperty() {
        if (layoutCore == null || bookProperty != null) {
            return;
        }

        bookProperty = layoutCore.getBookProperty();
        if (bookProperty == null) {
            return;
        }

        bookItem.mAuthor = bookProperty.getBookAuthor();
        bookItem.mBookID = bookProperty.getBookId();
        bookItem.mType = bookProperty.getBookType();
        // When this book is the one FeeManager holds as pending and its stored auto-order value
        // differs from the pending flag, the flag is stored as 1 or 0 and the pending id cleared;
        // a book id of 0 never matches.
        if (bookItem.mBookID != 0 && bookItem.mBookID == FeeManager.getInstance().getPendingId() && bookItem.mAutoOrder != (FeeManager.getInstance().isPendingFlag() ? 1 : 0)) {
            bookItem.mAutoOrder = FeeManager.getInstance().isPendingFlag() ? 1 : 0;
            FeeManager.getInstance().clearPendingId();
        }
        fineBook = bookProperty.isFineBookNotFromEbk;
        layoutCore.setFineBook(bookProperty.isFineBookNotFromEbk);
        DBAdapter.getInstance().updateBook(bookItem);
    }

    /**
     * Starts downloads for the preloadCount + 1 chapters after chapIndex, skipping those already
     * saved; for example chapIndex 5 with preloadCount 3 covers chapters 6 through 9.
     */
    @Override
    public void prefetchChapters(int chapIndex) {
        if (bookProperty == null) {
            return;
        }

        int preloadCount = ReadOrderTaskManager.getInstance().getPreloadCount();
        for (int i = chapIndex + 1, count = i + preloadCount; i <= count; ++i) {
            if (FILE.isExist(PATH.getSerializedEpubChapPathName(bookProperty.getBookId(), i))) {
                continue;
            }

            ReadOrderTaskDispatcher.getInstance().downloadChapter(bookProperty.getBookId(), i, new ChapterDownloadCallback(this, i), true);
        }
    }

    /**
     * True when layoutCore's catalog lacks the chapter; false when there is no layoutCore.
     */
    public boolean isChapterMissing(int chapIndexInBook) {
        if (layoutCore == null) {
            return false;
        }
        return !layoutCore.hasCatalogChapter(chapIndexInBook);
    }

    @Override
    public IHttpStream getStreamHandler() {
        if (streamHandler == null) {
            streamHandler = new BookStreamHandler(this);
        }
        return streamHandler;
    }

    @Override
    public int getPageLimit() {
        return 24;
    }
}
