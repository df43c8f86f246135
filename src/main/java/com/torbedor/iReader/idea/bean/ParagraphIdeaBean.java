package com.torbedor.iReader.idea.bean;

/**
 * Where a highlight's idea sits in the book: its chapter, paragraph and offset in the paragraph,
 * the highlight (note) it belongs to and the number of notes drawn on that paragraph.
 */
public class ParagraphIdeaBean {
    public long id;
    public int bookId;
    public int chapterId;
    public int paragraphId;
    public int paragraphOffset;
    public long notesId;
    public int notesType;
    public int noteCount;
}
