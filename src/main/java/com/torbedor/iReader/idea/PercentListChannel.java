/*
 * Turns a percent idea list reply into an IdeaPercentBodyBean. total is read as it is. Each key of
 * "list" is parsed as a percent, and its array becomes ServerIdeaBeans tagged with the
 * constructor's book and chapter, that percent, and the percent kind.
 */
package com.torbedor.iReader.idea;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.torbedor.iReader.idea.bean.IdeaPercentBodyBean;
import com.torbedor.iReader.idea.bean.ServerIdeaBean;

import java.util.ArrayList;

/**
 * Fetches the ideas of some percent keys of a chapter. The body has "total" and "list", which
 * maps each percent key to its ideas.
 */
public class PercentListChannel extends HttpJsonChannel<IdeaPercentBodyBean> {
    private final int mBookId;
    private final int mChapterId;

    public PercentListChannel(int bookId, int chapterId) {
        mBookId = bookId;
        mChapterId = chapterId;
    }

    @Override
    protected IdeaPercentBodyBean parseBody(String body) throws Exception {
        IdeaPercentBodyBean bean = new IdeaPercentBodyBean();
        JSONObject json = JSONObject.parseObject(body);
        // getIntValue gives 0 when total is absent.
        bean.total = json.getIntValue("total");
        JSONObject list = json.getJSONObject("list");
        if (list != null) {
            for (String key : list.keySet()) {
                double percent = Double.parseDouble(key);
                JSONArray array = list.getJSONArray(key);
                ArrayList<ServerIdeaBean> ideas = new ArrayList<>();
                // A key with a null array still gets an empty list in the map.
                for (int i = 0; array != null && i < array.size(); i++) {
                    ServerIdeaBean idea = array.getObject(i, ServerIdeaBean.class);
                    idea.bookId = mBookId;
                    idea.isPercent = true;
                    idea.chapterId = mChapterId;
                    idea.groupId = percent;
                    ideas.add(idea);
                }
                bean.ideaBeanList.put(percent, ideas);
            }
        }
        return bean;
    }
}
