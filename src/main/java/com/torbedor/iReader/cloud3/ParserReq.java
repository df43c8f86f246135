/*
 * Builds a cloud backup record for one book from local storage: the book row, its bookmarks,
 * highlight notes and percent-position ideas, plus the pending delete list from CloudManager, all
 * attached to a CloudBackUpBean.Book. The id-based load reads the book row first, which also
 * caches its name, type, progress and read time in fields. Each list loader then queries its rows
 * one by one, drops any that are missing, sorts some of them, stores the count found and returns
 * null rather than an empty list. Every load overwrites these cached fields and counts.
 */
package com.torbedor.iReader.cloud3;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.iReader.cloud3.vo.CloudBackUpBean;
import com.torbedor.iReader.idea.bean.PercentIdeaBean;
import com.torbedor.iReader.idea.db.PercentIdeaDAO;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.Book.BookMark;
import com.torbedor.iReader.tools.STR;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONException;
import org.json.JSONObject;

class ParserReq
{
    protected static final String TAG      = "Cloud";
    // 书的最后阅读时间
    protected long                 mLastUpdateDate;
    // 书进度百分比
    protected float                mReadpercent;
    // 书签个数
    private int                    mMarkNum;
    // 笔记数
    private int                    mnoteNum;
    // 按进度的想法数
    private int                    mScaleNoteNum;
    // 书进度位置
    protected String               mReadpostion;
    // 书名
    protected String               mBookName;
    // 书类型
    protected int                  mBookType;
    private String                 mDeviceName;


    protected ParserReq(String deviceName)
    {
        this.mDeviceName = deviceName;
    }


    /**
     * Any of the id lists may be null and is then treated as empty. If the book query fails,
     * bookItem is null and the Book is still built from it.
     */
    protected CloudBackUpBean.Book load(ArrayList<Long> noteids, ArrayList<Long> markids, ArrayList<Long> scaleIds, long mBookID, String bookUnique)
    {
        BookItem bookItem = loadBookBase(mBookID, bookUnique);
        CloudBackUpBean.Book book = new CloudBackUpBean.Book(bookItem);
        ArrayList<BookMark> bookMark = loadBookMarks(markids, mBookID, bookUnique);
        ArrayList<BookHighLight> bookHighLight = loadBookNotes(noteids, mBookID, bookUnique);
        ArrayList<PercentIdeaBean> scaleNotes = loadScaleNotes(scaleIds, mBookID, bookUnique);
        ArrayList<String> delList = CloudManager.getInstance().getDelete(bookUnique);
        book.setBookMarks(bookMark);
        book.setNotes(bookHighLight);
        book.setScaleNotes(scaleNotes);
        book.setDeleteList(delList);
        return book;
    }


    /**
     * Builds a record that carries only the book and the given delete list, with no marks, notes
     * or ideas.
     */
    protected CloudBackUpBean.Book load(BookItem bookItem, ArrayList<String> deleteList)
    {
        CloudBackUpBean.Book book = new CloudBackUpBean.Book(bookItem);
        book.setDeleteList(deleteList);
        return book;
    }


    /**
     * Any exception is swallowed, including the one raised when the query returns null. Fields
     * assigned before the failure keep their new values and later ones keep their old values; the
     * method returns whatever the query gave, possibly null.
     */
    private BookItem loadBookBaseByBookId(int bookId)
    {
        BookItem book = null;
        try
        {
            book = DBAdapter.getInstance().queryBookID(bookId);
            mBookName = book.mName;
            mReadpercent = book.mReadPercent;
            mReadpostion = book.mReadPosition;
            mLastUpdateDate = book.mReadTime;
            mBookType = book.mType;
        } catch (Exception e)
        {}
        return book;
    }


    /**
     * Same as the id lookup above, but it queries by a long id; a failure is handled the same way
     * and returns null.
     */
    private BookItem loadBookBase(long bookId, String bookUni)
    {
        BookItem book = null;
        try
        {
            book = DBAdapter.getInstance().queryBook(bookId);
            mBookName = book.mName;
            mReadpercent = book.mReadPercent;
            mReadpostion = book.mReadPosition;
            mLastUpdateDate = book.mReadTime;
            mBookType = book.mType;
        } catch (Exception e)
        {}
        return book;
    }


    /**
     * Keys the mark by a unique value built from the book unique and the mark position, and writes
     * a null or empty summary as "". A JSONException stops the remaining puts, so the returned
     * object may be partial.
     */
    private JSONObject loadBookMarksParserJSONObject(BookMark item, String bookUnique)
    {
        String uni = CloudUtil.getMark_Uni(bookUnique, item.mPositon);
        String content = STR.isEmpty(item.mSummary) ? "" : item.mSummary;
        JSONObject jsonobject = new JSONObject();
        try
        {
            jsonobject.put("uniquecheck", uni);
            jsonobject.put("marksummary", content);
            jsonobject.put("markpostion", item.mPositon);
            jsonobject.put("markpercent", item.mPercent);
            jsonobject.put("markstyle", item.mStyle);
            jsonobject.put("marktime", item.mDate);
        } catch (JSONException e)
        {}
        return jsonobject;
    }


    /**
     * mMarkNum first holds the id count as the loop bound, then the number of marks actually
     * found. Example: ids [5, 9, 12] with no row for 9 gives two marks, which are sorted, and
     * mMarkNum becomes 2.
     */
    private ArrayList<BookMark> loadBookMarks(ArrayList<Long> list, long bookID, String bookUni)
    {
        mMarkNum = list == null ? 0 : list.size();
        ArrayList<BookMark> list_bm = new ArrayList<BookMark>();
        BookMark bookmark = null;
        for (int i = 0; i < mMarkNum; i++)
        {
            bookmark = DBAdapter.getInstance().queryBookMarksByKeyId(list.get(i));
            if (bookmark != null)
            {
                // Stamps each loaded mark with the caller's book unique.
                bookmark.mBookUnique = bookUni;
                list_bm.add(bookmark);
            }
        }
        mMarkNum = list_bm == null ? 0 : list_bm.size();
        // No marks gives null, and a single mark is returned unsorted.
        if (mMarkNum == 0)
            list_bm = null;
        else if (mMarkNum > 1)
        {
            Comparator<BookMark> cmp = CloudUtil.getComparatorMarkUnique();
            Collections.sort(list_bm, cmp);
        }
        return list_bm;
    }


    /**
     * Reads every mark of the book at once, sorts them when there are any, and returns null when
     * there are none.
     */
    private ArrayList<BookMark> loadBookMarks(long bookID, String bookUni)
    {
        ArrayList<BookMark> mBookMarks = DBAdapter.getInstance().queryBookMarksA(bookID);
        mMarkNum = mBookMarks == null ? 0 : mBookMarks.size();
        if (mMarkNum > 0)
        {
            Comparator<BookMark> cmp = CloudUtil.getComparatorMarkUnique();
            Collections.sort(mBookMarks, cmp);
        }
        mMarkNum = mBookMarks == null ? 0 : mBookMarks.size();
        if (mMarkNum == 0)
            mBookMarks = null;
        return mBookMarks;
    }


    /**
     * Works like the id-based mark loader, counting into mnoteNum, but it does not stamp the
     * highlights with the book unique.
     */
    private ArrayList<BookHighLight> loadBookNotes(ArrayList<Long> list, long bookID, String bookUni)
    {
        mnoteNum = list == null ? 0 : list.size();
        ArrayList<BookHighLight> list_bn = new ArrayList<BookHighLight>();
        BookHighLight highlight = null;
        for (int i = 0; i < mnoteNum; i++)
        {
            highlight = DBAdapter.getInstance().queryHighLightByKeyID(list.get(i));
            if (highlight != null)
                list_bn.add(highlight);
        }
        mnoteNum = list_bn == null ? 0 : list_bn.size();
        if (mnoteNum <= 0)
            list_bn = null;
        else if (mnoteNum > 1)
        {
            Comparator<BookHighLight> cmp = CloudUtil.getComparatorHighLightUnique();
            Collections.sort(list_bn, cmp);
        }
        return list_bn;
    }


    /**
     * Reads every highlight of the book and sorts only when there are at least two; an empty or
     * null result becomes null.
     */
    private ArrayList<BookHighLight> loadBookNotes(long bookID, String bookUni)
    {
        ArrayList<BookHighLight> mBookNotes = DBAdapter.getInstance().queryHighLightsList(bookID);
        mnoteNum = mBookNotes == null ? 0 : mBookNotes.size();
        if (mnoteNum > 1)
        {
            Comparator<BookHighLight> cmp = CloudUtil.getComparatorHighLightUnique();
            Collections.sort(mBookNotes, cmp);
        }
        mnoteNum = mBookNotes == null ? 0 : mBookNotes.size();
        if (mnoteNum == 0)
            mBookNotes = null;
        return mBookNotes;
    }


    /**
     * Ideas are not sorted and keep the order of the id list; ids with no row are skipped and
     * mScaleNoteNum ends as the number found.
     */
    private ArrayList<PercentIdeaBean> loadScaleNotes(ArrayList<Long> list, long mBookID, String bookUni)
    {
        mScaleNoteNum = list == null ? 0 : list.size();
        ArrayList<PercentIdeaBean> list_bn = new ArrayList<PercentIdeaBean>();
        PercentIdeaBean highlight = null;
        for (int i = 0; i < mScaleNoteNum; i++)
        {
            highlight = PercentIdeaDAO.getInstance().query(list.get(i));
            if (highlight != null)
                list_bn.add(highlight);
        }
        mScaleNoteNum = list_bn == null ? 0 : list_bn.size();
        if (mScaleNoteNum <= 0)
            list_bn = null;
        return list_bn;
    }


    /**
     * Reads every idea of the book as the query returns them, and returns null when there are
     * none.
     */
    private ArrayList<PercentIdeaBean> loadScaleNotes(long mBookID, String bookUni)
    {
        ArrayList<PercentIdeaBean> mScaleNotes = PercentIdeaDAO.getInstance().queryList(mBookID);
        mScaleNoteNum = mScaleNotes == null ? 0 : mScaleNotes.size();
        if (mScaleNoteNum == 0)
            mScaleNotes = null;
        return mScaleNotes;
    }
}
