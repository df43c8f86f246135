package com.torbedor.iReader.idea.bean;

import android.text.TextUtils;

import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.iReader.idea.db.ParagraphIdeaDAO;
import com.torbedor.iReader.read.Book.BookItem;

/**
 * Local highlights with a remark but no paragraph anchor (notes of the old kind), by id. Each is
 * handed out once, by remove.
 */
public class OldParagraphGroup extends HighLightGroup<Long, BookHighLight> {

    public OldParagraphGroup(BookItem bookItem) {
        super(bookItem);
    }

    @Override
    void take(BookHighLight highLight) {
        if (highLight.mIdea == null && !TextUtils.isEmpty(highLight.remark)
                && ParagraphIdeaDAO.getInstance().queryByNoteId(highLight.id) == null) {
            mMap.put(highLight.id, highLight);
        }
    }

    public synchronized BookHighLight remove(long id) {
        return mMap.remove(id);
    }
}
