package com.torbedor.iReader.voice.entity;

import com.torbedor.iReader.voice.RelationManager;

/**
 * The link between a book and its audio book (or back), as the server gives it for one scene
 * (relationType) and as RelationDAO keeps it.
 */
public class Relation {

    /** relationBookType of a relation made chapter by chapter. */
    public static final int BOOK_TYPE_CHAPTER = 1;

    public int id = -1;
    public int bookId;
    /** The scene the relation was asked for (a bit of RelationManager's scenes). */
    public int relationType;
    /** The related book on the other side, 0 when there is none. */
    public int relationBookId;
    /** The related fine (paid) edition, 0 when there is none. */
    public int relationFineBookId;
    public int relationBookType;
    public String btnText;
    /** When the relation was fetched, in milliseconds. */
    public long time;

    public boolean isValid() {
        return relationBookId != 0 || relationFineBookId != 0;
    }

    /** A kept relation is asked for again after RelationManager's cache time (two hours). */
    public boolean isExpired() {
        return System.currentTimeMillis() - time > RelationManager.RELATION_CACHE_TIME;
    }

    public boolean isRelationByChapter() {
        return relationBookType == BOOK_TYPE_CHAPTER;
    }
}
