package com.torbedor.iReader.idea.bean;

import android.text.TextUtils;

import com.torbedor.iReader.ui.adapter.ViewType;
import com.torbedor.iReader.ui.model.HolderBean;

import java.util.ArrayList;
import java.util.List;

/**
 * A note of the reader's own in a book: a highlighted range (positionS to positionE, with the
 * quoted summary) and its remark. Lines (notesType 0 underline, 1 marker pen) have no remark;
 * annotations have one. style holds the time the note was made, in milliseconds. The lists of
 * notes sort it by place in the book and show a title row (bookId -1) before each chapter.
 */
public class NoteBean extends AbsPoplistItem implements HolderBean, Comparable<NoteBean> {
    /** bookId of the chapter title rows that addTitle puts in a list. */
    public static final int TITLE_BOOK_ID = -1;

    public long id;
    public int bookId;
    public String positionS;
    public String positionE;
    public String summary;
    public String remark;
    /** The remark with its emoticons turned to text, for one-line display. */
    public String remarkSimpleFormat;
    public long style;
    public int notesType;
    public String unique;
    public String chapterName;
    public int startChapterIndex;
    public float startPercentInChapter;
    public int endChapterIndex;
    public float endPercentInChapter;
    /** Kept on the device only: not uploaded and not counted among the book's ideas. */
    public boolean isPrivate;
    /** Style name of the row that shows it (see ViewType). */
    public String mStyleName;
    /** Whether the row shows the remark unfolded. */
    public boolean mIsRemarkSpread;

    public boolean isNote() {
        return !TextUtils.isEmpty(remark);
    }

    public boolean isPrivate() {
        return isPrivate;
    }

    /** Whether it is placed by percent in the chapter (PercentIdeaBean) rather than by paragraph. */
    public boolean isPercent() {
        return false;
    }

    public int getChapterId() {
        return startChapterIndex;
    }

    /** The key of its group of ideas in the chapter: the percent where it starts. */
    public double getGroupId() {
        return startPercentInChapter;
    }

    public boolean isTitle() {
        return bookId == TITLE_BOOK_ID;
    }

    public String getRemark() {
        return remark;
    }

    @Override
    public long getIdeaTime() {
        return style;
    }

    @Override
    public String getUnique() {
        return unique;
    }

    /** Null: a note of the reader's own carries no user id; only other readers' ideas do. */
    @Override
    public String getUserId() {
        return null;
    }

    @Override
    public String getCycleId() {
        return circle_id;
    }

    @Override
    public String getStyleName() {
        return mStyleName;
    }

    /** Book order: chapter, then place in the chapter, then the order they were made in. */
    @Override
    public int compareTo(NoteBean o) {
        if (startChapterIndex != o.startChapterIndex) {
            return startChapterIndex < o.startChapterIndex ? -1 : 1;
        }
        int c = Float.compare(startPercentInChapter, o.startPercentInChapter);
        if (c != 0) {
            return c;
        }
        return id < o.id ? -1 : (id == o.id ? 0 : 1);
    }

    /**
     * A new list holding the notes of the given (sorted) list, with a chapter title row before
     * each run of notes of one chapter. A null list gives an empty list.
     */
    public static List<NoteBean> addTitle(List<? extends NoteBean> list) {
        List<NoteBean> ret = new ArrayList<>();
        if (list == null) {
            return ret;
        }
        NoteBean last = null;
        for (NoteBean note : list) {
            if (last == null || last.startChapterIndex != note.startChapterIndex
                    || !TextUtils.equals(last.chapterName, note.chapterName)) {
                NoteBean title = new NoteBean();
                title.bookId = TITLE_BOOK_ID;
                title.chapterName = note.chapterName;
                title.startChapterIndex = note.startChapterIndex;
                title.mStyleName = ViewType.STYLE_BOOK_LINE_TITLE;
                ret.add(title);
            }
            ret.add(note);
            last = note;
        }
        return ret;
    }

    /** The number of notes in a list, title rows left out. */
    public static int getItemCount(List<? extends NoteBean> list) {
        int count = 0;
        if (list != null) {
            for (NoteBean note : list) {
                if (note != null && !note.isTitle()) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Removes the note at pos, and its chapter title when no note of that chapter is left (the
     * note was the last row or is followed by another title).
     */
    public static void remove(List<? extends NoteBean> list, int pos) {
        if (list == null || pos < 0 || pos >= list.size()) {
            return;
        }
        list.remove(pos);
        int titlePos = pos - 1;
        if (titlePos >= 0 && list.get(titlePos).isTitle()
                && (pos >= list.size() || list.get(pos).isTitle())) {
            list.remove(titlePos);
        }
    }
}
