/*
 * Turns the reply of an idea count request into an IdeaNumBean. Every chapter key under "counts"
 * is marked loaded and its group counts are recorded. Each entry of "data" becomes a
 * ServerIdeaBean tagged with this channel's book id and kind.
 */
package com.torbedor.iReader.idea;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.torbedor.iReader.idea.bean.IdeaNumBean;
import com.torbedor.iReader.idea.bean.ServerIdeaBean;
import com.torbedor.iReader.read.Book.BookItem;

/**
 * Fetches the idea counts of a window of chapters of a book. The body maps each chapter id to
 * {group id: count}; with fetchData=1 a "data" list of the ideas comes too.
 */
public class IdeaNumChannel extends HttpJsonChannel<IdeaNumBean> {
    private final int mBookId;
    private final boolean mIsPercent;

    public IdeaNumChannel(BookItem bookItem, boolean isPercent) {
        mBookId = bookItem.mBookID;
        mIsPercent = isPercent;
    }

    @Override
    protected IdeaNumBean parseBody(String body) throws Exception {
        IdeaNumBean bean = new IdeaNumBean();
        JSONObject json = JSONObject.parseObject(body);
        JSONObject counts = json.getJSONObject("counts");
        if (counts != null) {
            for (String chapter : counts.keySet()) {
                int chapterId = Integer.parseInt(chapter);
                // Marked loaded before the null check, so a chapter whose groups are null still
                // counts as fetched, with no counts.
                bean.addLoadedChapter(chapterId);
                JSONObject groups = counts.getJSONObject(chapter);
                if (groups == null)
                    continue;
                // Group keys are parsed as doubles, e.g. "12" becomes 12.0, to match the Double
                // keys of the count maps.
                for (String group : groups.keySet())
                    bean.putNum(chapterId, Double.parseDouble(group), groups.getIntValue(group));
            }
        }
        JSONArray data = json.getJSONArray("data");
        if (data != null) {
            for (int i = 0; i < data.size(); i++) {
                ServerIdeaBean idea = data.getObject(i, ServerIdeaBean.class);
                // Book id and kind are set from the constructor, overwriting whatever the item
                // parsed to.
                idea.bookId = mBookId;
                idea.isPercent = mIsPercent;
                bean.getList().add(idea);
            }
        }
        return bean;
    }
}
