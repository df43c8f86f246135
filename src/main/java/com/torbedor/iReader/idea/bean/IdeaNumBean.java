package com.torbedor.iReader.idea.bean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Idea counts of a book: chapter id -> group id (percent key or paragraph id) -> count, as the
 * server gave them (numMap), and the local changes made since (dynamicNumMap), which are added
 * to the server counts. Also holds the chapters loaded and the ideas the reply carried.
 */
public class IdeaNumBean {
    private final ConcurrentHashMap<Integer, ConcurrentHashMap<Double, Integer>> mNumMap = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<Integer, ConcurrentHashMap<Double, Integer>> mDynamicNumMap = new ConcurrentHashMap<>();
    private final ArrayList<Integer> mLoadedChapter = new ArrayList<>();
    private final ArrayList<ServerIdeaBean> mList = new ArrayList<>();

    public ConcurrentHashMap<Integer, ConcurrentHashMap<Double, Integer>> getNumMap() {
        return mNumMap;
    }

    public ConcurrentHashMap<Integer, ConcurrentHashMap<Double, Integer>> getDynamicNumMap() {
        return mDynamicNumMap;
    }

    public ArrayList<Integer> getLoadedChapter() {
        return mLoadedChapter;
    }

    /** The ideas that came with the counts. */
    public ArrayList<ServerIdeaBean> getList() {
        return mList;
    }

    public boolean isLoadedNumFromServer(int chapterId) {
        synchronized (mLoadedChapter) {
            return mLoadedChapter.contains(chapterId);
        }
    }

    /** Records the server count of one group of a chapter (used while parsing a reply). */
    public void putNum(int chapterId, double groupId, int num) {
        ConcurrentHashMap<Double, Integer> map = mNumMap.get(chapterId);
        if (map == null) {
            map = new ConcurrentHashMap<>();
            mNumMap.put(chapterId, map);
        }
        map.put(groupId, num);
    }

    public void addLoadedChapter(int chapterId) {
        synchronized (mLoadedChapter) {
            if (!mLoadedChapter.contains(chapterId))
                mLoadedChapter.add(chapterId);
        }
    }

    /** Takes the counts of newly loaded chapters; their earlier local changes are dropped. */
    public void addAll(IdeaNumBean other) {
        if (other == null)
            return;
        for (Integer chapterId : other.mLoadedChapter) {
            ConcurrentHashMap<Double, Integer> map = other.mNumMap.get(chapterId);
            mNumMap.put(chapterId, map == null ? new ConcurrentHashMap<Double, Integer>() : map);
            mDynamicNumMap.remove(chapterId);
            addLoadedChapter(chapterId);
        }
    }

    /** One idea added (or deleted) locally in a group: counted in the dynamic map. */
    public void changeNumByLocal(int chapterId, double groupId, boolean isAdd) {
        ConcurrentHashMap<Double, Integer> map = mDynamicNumMap.get(chapterId);
        if (map == null) {
            map = new ConcurrentHashMap<>();
            mDynamicNumMap.put(chapterId, map);
        }
        Integer num = map.get(groupId);
        map.put(groupId, (num == null ? 0 : num) + (isAdd ? 1 : -1));
    }

    /**
     * A finished list load: each listed group's server count becomes the number of ideas loaded
     * for it (at least num), and its local changes are dropped.
     */
    public void changeNumByServer(int chapterId, HashMap<Double, ArrayList<ServerIdeaBean>> map, int num) {
        if (map == null)
            return;
        ConcurrentHashMap<Double, Integer> dynamic = mDynamicNumMap.get(chapterId);
        for (Double key : map.keySet()) {
            if (key == null)
                continue;
            ArrayList<ServerIdeaBean> list = map.get(key);
            putNum(chapterId, key, Math.max(num, list == null ? 0 : list.size()));
            if (dynamic != null)
                dynamic.remove(key);
        }
    }
}
