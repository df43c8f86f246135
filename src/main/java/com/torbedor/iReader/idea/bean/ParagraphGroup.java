package com.torbedor.iReader.idea.bean;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.iReader.idea.db.ParagraphIdeaDAO;
import com.torbedor.iReader.read.Book.BookItem;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The local highlights of a book that carry a paragraph anchor (mIdea), grouped by chapter and
 * paragraph.
 */
public class ParagraphGroup {
    private BookItem mBookItem;
    private HashMap<String, ParagraphHolder> mHolders = new HashMap<>();

    public ParagraphGroup(BookItem bookItem) {
        mBookItem = bookItem;
        init();
    }

    public synchronized void init() {
        mHolders.clear();
        if (mBookItem == null) {
            return;
        }
        ArrayList<BookHighLight> list = DBAdapter.getInstance().queryHighLightsList(mBookItem.mBookID);
        if (list == null) {
            return;
        }
        for (BookHighLight highLight : list) {
            // The anchor is kept apart, in the idea database, under the highlight's id.
            if (highLight.mIdea == null) {
                highLight.mIdea = ParagraphIdeaDAO.getInstance().queryByNoteId(highLight.id);
            }
            add(highLight);
        }
    }

    private static String key(int chapterId, int paraId) {
        return chapterId + "_" + paraId;
    }

    public synchronized void add(BookHighLight highLight) {
        if (highLight == null || highLight.mIdea == null) {
            return;
        }
        delete(highLight);
        String key = key(highLight.mIdea.chapterId, highLight.mIdea.paragraphId);
        ParagraphHolder holder = mHolders.get(key);
        if (holder == null) {
            holder = new ParagraphHolder();
            mHolders.put(key, holder);
        }
        holder.add(highLight);
    }

    public synchronized void delete(BookHighLight highLight) {
        if (highLight == null) {
            return;
        }
        for (ParagraphHolder holder : mHolders.values()) {
            holder.remove(highLight.id);
        }
    }

    public synchronized BookHighLight get(long id) {
        for (ParagraphHolder holder : mHolders.values()) {
            BookHighLight highLight = holder.get(id);
            if (highLight != null) {
                return highLight;
            }
        }
        return null;
    }

    /** The paragraph id is the integer part of the group id. */
    public synchronized ParagraphHolder getHolder(int chapterId, double paraId) {
        return mHolders.get(key(chapterId, (int) paraId));
    }

    public synchronized void clear() {
        mHolders.clear();
    }
}
