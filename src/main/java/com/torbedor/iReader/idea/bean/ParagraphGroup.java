package com.torbedor.iReader.idea.bean;

import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.iReader.idea.db.ParagraphIdeaDAO;
import com.torbedor.iReader.read.Book.BookItem;

/**
 * The local highlights of a book that carry a paragraph anchor (mIdea), grouped by chapter and
 * paragraph.
 */
public class ParagraphGroup extends HighLightGroup<String, ParagraphHolder> {

    public ParagraphGroup(BookItem bookItem) {
        super(bookItem);
    }

    /** The anchor is kept apart, in the idea database, under the highlight's id. */
    @Override
    void take(BookHighLight highLight) {
        if (highLight.mIdea == null) {
            highLight.mIdea = ParagraphIdeaDAO.getInstance().queryByNoteId(highLight.id);
        }
        add(highLight);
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
        ParagraphHolder holder = mMap.get(key);
        if (holder == null) {
            holder = new ParagraphHolder();
            mMap.put(key, holder);
        }
        holder.add(highLight);
    }

    public synchronized void delete(BookHighLight highLight) {
        if (highLight == null) {
            return;
        }
        for (ParagraphHolder holder : mMap.values()) {
            holder.remove(highLight.id);
        }
    }

    public synchronized BookHighLight get(long id) {
        for (ParagraphHolder holder : mMap.values()) {
            BookHighLight highLight = holder.get(id);
            if (highLight != null) {
                return highLight;
            }
        }
        return null;
    }

    /** The paragraph id is the integer part of the group id. */
    public synchronized ParagraphHolder getHolder(int chapterId, double paraId) {
        return mMap.get(key(chapterId, (int) paraId));
    }

    public synchronized void clear() {
        mMap.clear();
    }
}
