package com.torbedor.iReader.idea.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An idea placed by percent in a chapter rather than on a highlighted paragraph: chapterIndex
 * (1-based) and the start and end percent in it. It is stored on the device (PercentIdeaDAO) and
 * carried by the note sync under the same keys as highlights.
 */
public class PercentIdeaBean extends NoteBean {
    public int chapterIndex;

    @Override
    public boolean isPercent() {
        return true;
    }

    @Override
    public int getChapterId() {
        return chapterIndex;
    }

    @Override
    public double getGroupId() {
        return startPercentInChapter;
    }

    /** Reads an idea of the sync's bookScaleNotes list; time 0 or missing means now. */
    public static PercentIdeaBean parse(JSONObject item) {
        PercentIdeaBean bean = new PercentIdeaBean();
        bean.unique = item.optString("uniquecheck", "");
        bean.style = item.optLong("marktime", 0);
        if (bean.style == 0) {
            bean.style = System.currentTimeMillis();
        }
        bean.positionS = item.optString("positionstart", "");
        bean.positionE = item.optString("positionend", "");
        bean.summary = item.optString("summary", "");
        bean.remark = item.optString("remark", "");
        bean.notesType = item.optInt("notesType", 0);
        bean.chapterName = item.optString("chaptername", "");
        bean.chapterIndex = item.optInt("chapterIndex", 0);
        bean.startChapterIndex = bean.chapterIndex;
        bean.endChapterIndex = bean.chapterIndex;
        bean.startPercentInChapter = (float) item.optDouble("startPercentInChapter", 0);
        bean.endPercentInChapter = (float) item.optDouble("endPercentInChapter", 0);
        return bean;
    }

    /** The sync form of the idea, read back by parse. */
    public JSONObject toJSONObject() {
        JSONObject item = new JSONObject();
        try {
            item.put("uniquecheck", unique);
            item.put("marktime", style);
            item.put("positionstart", positionS);
            item.put("positionend", positionE);
            item.put("summary", summary);
            item.put("remark", remark);
            item.put("notesType", notesType);
            item.put("chaptername", chapterName);
            item.put("chapterIndex", chapterIndex);
            item.put("startPercentInChapter", startPercentInChapter);
            item.put("endPercentInChapter", endPercentInChapter);
        } catch (JSONException e) {
            // org.json refuses only NaN and infinite numbers
        }
        return item;
    }
}
