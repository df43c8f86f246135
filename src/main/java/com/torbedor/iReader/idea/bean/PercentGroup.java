package com.torbedor.iReader.idea.bean;

import com.torbedor.iReader.idea.db.PercentIdeaDAO;
import com.torbedor.iReader.read.Book.BookItem;

import java.util.ArrayList;

/**
 * The local percent ideas of a book (ideas anchored at a position in a chapter, not at a
 * highlight).
 */
public class PercentGroup {
    private BookItem mBookItem;
    private ArrayList<PercentIdeaBean> mList = new ArrayList<>();

    public PercentGroup(BookItem bookItem) {
        mBookItem = bookItem;
        init();
    }

    public synchronized void init() {
        mList.clear();
        if (mBookItem == null) {
            return;
        }
        ArrayList<PercentIdeaBean> list = PercentIdeaDAO.getInstance().queryByBookId(mBookItem.mBookID);
        if (list != null) {
            mList.addAll(list);
        }
    }

    public synchronized void add(PercentIdeaBean idea) {
        if (idea == null) {
            return;
        }
        delete(idea);
        mList.add(idea);
    }

    public synchronized void delete(PercentIdeaBean idea) {
        if (idea == null) {
            return;
        }
        for (int i = mList.size() - 1; i >= 0; i--) {
            PercentIdeaBean bean = mList.get(i);
            if (bean == idea || (idea.id != 0 && bean.id == idea.id)
                    || (idea.unique != null && !"".equals(idea.unique) && idea.unique.equals(bean.unique))) {
                mList.remove(i);
            }
        }
    }

    /** The flag type tells nothing more here: the idea replaces the one it matches. */
    public synchronized void update(PercentIdeaBean idea, int flagType) {
        add(idea);
    }

    public synchronized void clear() {
        mList.clear();
    }

    /**
     * Counts the ideas of the chapter whose position lies in [startPercent, endPercent); with
     * onlyPrivate only the private ones.
     */
    public synchronized int getNum(int chapterId, Double endPercent, Double startPercent, boolean onlyPrivate) {
        int num = 0;
        for (PercentIdeaBean bean : mList) {
            if (bean.getChapterId() != chapterId || (onlyPrivate && !bean.isPrivate())) {
                continue;
            }
            double pos = bean.getGroupId();
            if (pos >= startPercent && pos < endPercent) {
                num++;
            }
        }
        return num;
    }
}
