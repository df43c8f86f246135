package com.torbedor.iReader.idea;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.idea.bean.IdeaNumBean;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps a book's server idea counts in a file of the idea folder, one for percent and one for
 * paragraph counts. cache(numBean, CACHE_ALL, ..) writes all counts; cache(numBean, chapter, ..)
 * reads them back into numBean, off the main thread, and tells the listener which chapters it
 * got. Counts read back are not marked as loaded from the server, so they are fetched again.
 */
public class IdeaCacher {
    public static final int CACHE_ALL = -1;

    private final int mBookId;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private volatile boolean mExited;

    public IdeaCacher(BookItem bookItem) {
        mBookId = bookItem == null ? 0 : bookItem.mBookID;
    }

    private String getPath(boolean isPercent) {
        return PATH.getIdeaDir() + mBookId + (isPercent ? "_percent" : "_paragraph") + ".num";
    }

    public void cache(final IdeaNumBean numBean, int curChapterId, final boolean isPercent, final IdeaManager.OnIdeaNumLoadedListener listener) {
        if (numBean == null || mBookId == 0)
            return;
        if (curChapterId == CACHE_ALL) {
            save(numBean, isPercent);
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ArrayList<Integer> chapters = load(numBean, isPercent);
                if (listener == null || chapters.isEmpty())
                    return;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!mExited)
                            listener.onNumLoaded(false, chapters);
                    }
                });
            }
        }).start();
    }

    private void save(IdeaNumBean numBean, boolean isPercent) {
        JSONObject json = new JSONObject();
        for (Map.Entry<Integer, ConcurrentHashMap<Double, Integer>> chapter : numBean.getNumMap().entrySet()) {
            JSONObject groups = new JSONObject();
            for (Map.Entry<Double, Integer> group : chapter.getValue().entrySet())
                groups.put(String.valueOf(group.getKey()), group.getValue());
            json.put(String.valueOf(chapter.getKey()), groups);
        }
        FILE.createDirWithFile(getPath(isPercent));
        FILE.writeFile(json.toJSONString(), getPath(isPercent));
    }

    /** Puts the cached counts of chapters not yet in numBean into it; returns those chapters. */
    private ArrayList<Integer> load(IdeaNumBean numBean, boolean isPercent) {
        ArrayList<Integer> chapters = new ArrayList<>();
        try {
            String text = FILE.read(getPath(isPercent));
            JSONObject json = text == null ? null : JSONObject.parseObject(text);
            if (json == null)
                return chapters;
            for (String chapter : json.keySet()) {
                int chapterId = Integer.parseInt(chapter);
                if (numBean.getNumMap().containsKey(chapterId))
                    continue;
                JSONObject groups = json.getJSONObject(chapter);
                for (String group : groups.keySet())
                    numBean.putNum(chapterId, Double.parseDouble(group), groups.getIntValue(group));
                chapters.add(chapterId);
            }
        } catch (Exception e) {
            LOG.e(e);
        }
        return chapters;
    }

    /** Stops telling listeners of cached counts read after the book is closed. */
    public void exit(int curChapterId) {
        mExited = true;
    }
}
