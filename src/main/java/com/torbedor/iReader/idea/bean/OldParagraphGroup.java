package com.torbedor.iReader.idea.bean;

import android.text.TextUtils;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.iReader.idea.db.ParagraphIdeaDAO;
import com.torbedor.iReader.read.Book.BookItem;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Local highlights with a remark but no paragraph anchor (notes of the old kind), by id. Each is
 * handed out once, by remove.
 */
public class OldParagraphGroup {
    private BookItem mBookItem;
    private HashMap<Long, BookHighLight> mNotes = new HashMap<>();

    public OldParagraphGroup(BookItem bookItem) {
        mBookItem = bookItem;
        init();
    }

    public synchronized void init() {
        mNotes.clear();
        if (mBookItem == null) {
            return;
        }
        ArrayList<BookHighLight> list = DBAdapter.getInstance().queryHighLightsList(mBookItem.mBookID);
        if (list == null) {
            return;
        }
        for (BookHighLight highLight : list) {
            if (highLight.mIdea == null && !TextUtils.isEmpty(highLight.remark)
                    && ParagraphIdeaDAO.getInstance().queryByNoteId(highLight.id) == null) {
                mNotes.put(highLight.id, highLight);
            }
        }
    }

    public synchronized BookHighLight remove(long id) {
        return mNotes.remove(id);
    }
}
