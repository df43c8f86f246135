package com.torbedor.iReader.JNI.runtime;

import android.text.TextUtils;

import com.torbedor.iReader.idea.bean.NoteBean;
import com.torbedor.iReader.idea.bean.ParagraphIdeaBean;

/**
 * A highlight or annotation in a book: the note's text range and remark (from NoteBean), its
 * colour, the long forms of its start and end positions that the note sync carries, and the
 * paragraph idea it belongs to. The engine keeps it under its id and type.
 */
public class BookHighLight extends NoteBean {
    public int color;
    public long positionSL;
    public long positionEL;
    public ParagraphIdeaBean mIdea;

    /**
     * The type the engine draws it as: an annotation (2) once it carries a remark, otherwise its
     * notes type (0 underline, 1 marker pen, 2 annotation).
     */
    public int getType() {
        if (!TextUtils.isEmpty(remark)) {
            return 2;
        }
        return notesType;
    }

    /**
     * A key for the sync's delete set, made of the book and the range.
     */
    public String generateHighLightUniqueId() {
        return bookId + "_" + positionS + "_" + positionE;
    }
}
