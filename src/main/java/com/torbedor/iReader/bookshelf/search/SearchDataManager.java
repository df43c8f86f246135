package com.torbedor.iReader.bookshelf.search;

import android.text.TextUtils;

import com.torbedor.iReader.bookshelf.item.BookHolder;

import java.util.ArrayList;

import model.BookItem2;

/**
 * Local shelf search for the plugins (PlatForm.searchLocalBook): runs the search as the text
 * changes and hands the hits back as BookHolders, best match first.
 */
public final class SearchDataManager {
    private static SearchDataManager sInstance;

    private String mText;

    private SearchDataManager() {
    }

    public static synchronized SearchDataManager getInstance() {
        if (sInstance == null) {
            sInstance = new SearchDataManager();
        }
        return sInstance;
    }

    /** Searches the shelf for text; an empty text clears the results. */
    public synchronized void doTextWatch(String text) {
        mText = text;
        if (TextUtils.isEmpty(text)) {
            BookSearchManager.getInstance().clear();
            return;
        }
        BookSearchManager.getInstance().search(text);
    }

    /** The hits of the last search for text, ordered by where text occurs in name or pinyin. */
    public synchronized ArrayList<BookHolder> getBooksHoderAndOrderByKeyIndex(String text) {
        ArrayList<BookHolder> holders = new ArrayList<BookHolder>();
        if (TextUtils.isEmpty(text)) {
            return holders;
        }
        if (!text.equals(mText) || BookSearchManager.getInstance().getResults() == null) {
            doTextWatch(text);
        }
        for (BookItem2 item : BookSearchManager.getInstance().getSortedResults(text)) {
            BookHolder holder = new BookHolder();
            holder.mID = item.id;
            holder.mBookId = item.bookId;
            holder.mBookName = item.name;
            holder.mBookType = item.bookType;
            holder.mBookPath = item.filePath;
            holder.mCoverPath = item.coverPath;
            holder.mPinYin = item.pinyin;
            holder.mQuanPin = item.pinyinAll;
            holder.mTags = item.tags;
            holder.mDownTotalSize = item.downloadTotal;
            holder.mIsShelfRecommend = item.isRecommend;
            holder.bookStatus = item.coverState;
            holders.add(holder);
        }
        return holders;
    }
}
