/*
 * Runnable posted by setChapters that selects the list row whose chapter id matches the given
 * chapter, found through indexOfChapter; with no match, row 0 is selected.
 */
package com.torbedor.iReader.ui.view;

import com.torbedor.iReader.JNI.parser.ChapterItem;

import java.util.List;

class ChapterSelectTask implements Runnable {
    final ChapterDirectoryView owner;
    final ChapterItem chapter;
    final List chapters;

    ChapterSelectTask(ChapterDirectoryView owner,ChapterItem chapter,List chapters) {
        super();
        this.owner = owner;
        this.chapter=chapter;
        this.chapters=chapters;
    }

    @Override
    public void run() {
        this.owner.listView.setSelection(owner.indexOfChapter(this.chapter, this.chapters));
    }
}
