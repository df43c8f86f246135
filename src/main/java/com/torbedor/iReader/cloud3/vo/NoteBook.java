package com.torbedor.iReader.cloud3.vo;

import java.io.Serializable;

/**
 * A book of the cloud notes, as a page passes it on to the notes list: mUnique is its key in the
 * note backup.
 */
public class NoteBook implements Serializable {
    private static final long serialVersionUID = 1L;

    public String mUnique;
    public String mBookName;
    public String mAuthor;
}
