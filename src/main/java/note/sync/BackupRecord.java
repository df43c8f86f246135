/*
 * Builds the JSON backup record for one book, with five parts. "bookbase" holds the name, type,
 * reading position and percent, build time and device. "bookmarks", "booknotes" and
 * "bookScaleNotes" hold the book's bookmarks, highlights and percent ideas read from the local
 * databases. "delList" holds the deleted keys. highLightJSON turns one highlight into its JSON
 * object and is also used for building the "booknotes" array.
 */
package note.sync;

import android.text.TextUtils;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.iReader.idea.bean.PercentIdeaBean;
import com.torbedor.iReader.idea.db.PercentIdeaDAO;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.Book.BookMark;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The record of a book that the note backup sends: its base, bookmarks, highlights and percent
 * ideas (the private ones left out) and the keys deleted, under the names BookNoteMerger reads.
 */
final class BackupRecord {
    /**
     * The class has only static helpers.
     */
    private BackupRecord() {
    }

    /** The backup record of a book, in the form BookNoteMerger reads back. */
    static JSONObject build(BookItem item, String bookKey, ArrayList<String> deleted, String deviceName)
            throws JSONException {
        JSONObject base = new JSONObject();
        base.put("bookid", bookKey);
        base.put("name", item.mName);
        base.put("type", item.mType);
        base.put("readpostion", item.mReadPosition);
        base.put("readpercent", String.valueOf(item.mReadPercent));
        // "updatetime" is the time the record was built, not the time the notes were last edited.
        base.put("updatetime", System.currentTimeMillis());
        base.put("deviceName", deviceName);

        JSONArray marks = new JSONArray();
        JSONArray notes = new JSONArray();
        JSONArray ideas = new JSONArray();
        // With no positive book id, no database is queried. The three arrays stay empty, but the
        // base and "delList" are still sent.
        if (item.mBookID > 0) {
            ArrayList<BookMark> bookMarks = DBAdapter.getInstance().queryBookMarksA(item.mBookID);
            if (bookMarks != null) {
                for (BookMark mark : bookMarks) {
                    JSONObject m = new JSONObject();
                    // The bookmark key comes from the book key and the mark's position. Two marks
                    // at the same position therefore get the same key.
                    m.put("uniquecheck", BookIdeaKeys.getMarkKey(bookKey, mark.mPositon));
                    m.put("marksummary", mark.mSummary);
                    m.put("markpostion", mark.mPositon);
                    // The percents are written as strings, for example 0.5 becomes "0.5".
                    m.put("markpercent", String.valueOf(mark.mPercent));
                    m.put("markstyle", mark.mStyle);
                    m.put("marktime", mark.mDate);
                    m.put("chaptername", mark.mChapterName);
                    marks.put(m);
                }
            }
            ArrayList<BookHighLight> highLights = DBAdapter.getInstance().queryHighLightsList(item.mBookID);
            if (highLights != null) {
                for (BookHighLight h : highLights) {
                    // Private highlights are left out of the record, and the same check keeps
                    // private percent ideas out further down.
                    if (h.isPrivate()) {
                        continue;
                    }
                    notes.put(highLightJSON(h));
                }
            }
            ArrayList<PercentIdeaBean> percentIdeas = PercentIdeaDAO.getInstance().queryByBookId(item.mBookID);
            if (percentIdeas != null) {
                for (PercentIdeaBean idea : percentIdeas) {
                    if (!idea.isPrivate()) {
                        ideas.put(idea.toJSONObject());
                    }
                }
            }
        }
        JSONObject record = new JSONObject();
        record.put("bookbase", base);
        record.put("bookmarks", marks);
        record.put("booknotes", notes);
        record.put("bookScaleNotes", ideas);
        // A null deleted list becomes an empty JSON array, so "delList" is always present.
        record.put("delList", new JSONArray(deleted == null ? new ArrayList<String>() : deleted));
        return record;
    }

    static JSONObject highLightJSON(BookHighLight h) throws JSONException {
        JSONObject o = new JSONObject();
        // A highlight with an empty unique id gets one generated for its "uniquecheck".
        o.put("uniquecheck", TextUtils.isEmpty(h.unique) ? h.generateHighLightUniqueId() : h.unique);
        o.put("marktime", h.style);
        o.put("positionstart", h.positionS);
        o.put("positionend", h.positionE);
        o.put("positionstartl", h.positionSL);
        o.put("positionendl", h.positionEL);
        o.put("color", h.color);
        o.put("summary", h.summary);
        o.put("remark", h.remark);
        // The chapter and paragraph location keys are written only when the highlight has an idea
        // attached. Otherwise those keys are absent from the object.
        if (h.mIdea != null) {
            o.put("chapterId", h.mIdea.chapterId);
            o.put("paragraphId", h.mIdea.paragraphId);
            o.put("paragraphOffset", h.mIdea.paragraphOffset);
        }
        o.put("notesType", h.notesType);
        o.put("chaptername", h.chapterName);
        o.put("startChapterIndex", h.startChapterIndex);
        o.put("endChapterIndex", h.endChapterIndex);
        o.put("startPercentInChapter", h.startPercentInChapter);
        o.put("endPercentInChapter", h.endPercentInChapter);
        return o;
    }

}
