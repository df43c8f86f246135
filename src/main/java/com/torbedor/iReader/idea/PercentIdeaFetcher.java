/*
 * Loads and counts reader ideas that are anchored to percent positions inside a chapter. Server
 * counts arrive as a map from chapter to percent key to count, with keys scaled by RATE. loadList
 * pages through those keys in groups of up to mRequestLimitTotal keys. getListUrlGroupParam
 * chooses which keys of the current group still have ideas to fetch, and onSuccess merges each
 * page into mMap and caches it through ServerIdeaDAO. The group and page cursors are shared
 * fields, so a load must begin with requestPage 1 and then continue one page at a time.
 */
package com.torbedor.iReader.idea;

import android.text.TextUtils;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.idea.bean.AbsPoplistItem;
import com.torbedor.iReader.idea.bean.IdeaPercentBodyBean;
import com.torbedor.iReader.idea.bean.NoteBean;
import com.torbedor.iReader.idea.bean.PercentGroup;
import com.torbedor.iReader.idea.bean.PercentIdeaBean;
import com.torbedor.iReader.idea.bean.ServerIdeaBean;
import com.torbedor.iReader.idea.db.IdeaDBAdapter;
import com.torbedor.iReader.idea.db.PercentIdeaDAO;
import com.torbedor.iReader.idea.db.ServerIdeaDAO;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.tools.Util;
import com.torbedor.net.AbsHttpChannel;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

public class PercentIdeaFetcher extends IdeaFetcher<Double> {

    /**
     * Server percent keys are scaled by this factor, so a range of 0.1 to 0.2 matches keys in (10,
     * 20].
     */
    public static final int RATE = 100;
    private PercentGroup mPercentGroup;
    private PercentListChannel mListChannel;

    /**
     * Accumulated server ideas per percent key for the current load; it is replaced on page 1 and
     * merged into on later pages.
     */
    private HashMap<Double, ArrayList<ServerIdeaBean>> mMap;
    /**
     * Maximum number of percent keys sent in one request group.
     */
    private int mRequestLimitTotal = 14;
    /**
     * One-based page within the current group; it returns to 1 when a group is used up.
     */
    private int mRequestPageNumber = 1;
    /**
     * Holds -1 until the number of groups for this load has been computed.
     */
    private int mRequestGroupNumber = -1;
    private int mRequestCurrentGroupIndex = 1;
    /**
     * For each group, the largest idea count among its keys; once this many ideas have been paged,
     * the group is done.
     */
    private ArrayList<Double> mRequestGroupTotal = new ArrayList<>();

    public PercentIdeaFetcher(BookItem bookItem, TreeSet<String> deleteSet) {
        super(bookItem, deleteSet);
        // Marks the base class's queries and deletes as percent-based.
        mIsPercent = true;
    }

    public void setPercentGroup(PercentGroup percentGroup) {
        mPercentGroup = percentGroup;
    }

    @Override
    protected String getNumUrl() {
        return URL.URL_IDEA_NUM_PERCENT;
    }

    @Override
    protected String getListUrl() {
        return URL.URL_IDEA_LIST_PERCENT;
    }

    @Override
    public void loadList(final int chapterId, final Double endPercent, final Double startPercent, final int requestPage, final int limit, final String load_ids, final IdeaManager.OnIdeaListLoadedListener listener) {
        // Without a book id, reports success with no data, a total of 0 and loading finished.
        if (mBookItem == null || mBookItem.mBookID == 0) {
            if (listener != null) {
                listener.onIdeasLoaded(true, null, requestPage, 0, true);
            }
            return;
        }

        // A first page resets the cursors, so the group totals are rebuilt from the current
        // counts.
        if (requestPage == 1) {
            mRequestPageNumber = 1;
            mRequestCurrentGroupIndex = 1;
            mRequestGroupNumber = -1;
        }
        // Cancels any request still in flight, so only one channel and its callbacks stay live.
        cancelLoadList();
        String urlString = appendListUrl(chapterId, endPercent, startPercent, requestPage, limit);
        // An empty URL means no group is left to fetch: the listener gets an empty final page, and
        // the counts gathered so far are handed to mNumBean.
        if (TextUtils.isEmpty(urlString)) {
            if (listener != null) {
                listener.onIdeasLoaded(true, new ArrayList<AbsPoplistItem>(), requestPage, 0, true);
            }
            if (mMap != null && mMap.size() > 0) {
                mNumBean.changeNumByServer(chapterId, mMap, 0);
            }
            return;
        }
        mListChannel = new PercentListChannel(mBookItem.mBookID, chapterId);
        mListChannel.setOnHttpJsonEventListener(new IHttpJsonEventListener<IdeaPercentBodyBean>() {
            // Runs before onSuccess; it drops deleted ideas and writes the rest of the page to the
            // local server-idea cache.
            @Override
            public HttpJsonResponse<IdeaPercentBodyBean> onSuccessOnThread(HttpJsonResponse<IdeaPercentBodyBean> resoult) {
                ArrayList<Double> dataList = new ArrayList<>();
                ArrayList<ServerIdeaBean> beans = new ArrayList<>();
                if (resoult.body != null) {
                    Iterator<Double> iterator = resoult.body.getIdeaBeanList().keySet().iterator();
                    while (iterator.hasNext()) {
                        Double key = iterator.next();
                        if (key == null) continue;
                        dataList.add(key);
                        ArrayList<ServerIdeaBean> values = resoult.body.getIdeaBeanList().get(key);
                        filterDeleted(chapterId, key, values);
                        if (values != null && values.size() > 0) {
                            beans.addAll(values);
                        }
                    }
                }
                // The database must be open before the DAO calls below.
                IdeaDBAdapter.getInstance().openOrCreateDatabase(false);
                // Page 1 first clears cached ideas in this range, so the insert replaces them
                // instead of adding duplicates.
                if (requestPage == 1) {
                    ServerIdeaDAO.getInstance().delete(mBookItem.mBookID, mIsPercent, chapterId, startPercent * RATE, endPercent * RATE);
                }
                Util.sortServerIdeaBeanList(beans);
                ServerIdeaDAO.getInstance().insert(beans);
                return resoult;
            }

            @Override
            public void onSuccess(HttpJsonResponse<IdeaPercentBodyBean> resoult) {
                // Incremented before the end check, so mRequestPageNumber - 1 is the number of
                // pages already received in this group.
                ++mRequestPageNumber;
                if (requestPage == 1) {
                    mMap = resoult.body.getIdeaBeanList();
                } else {
                    HashMap<Double, ArrayList<ServerIdeaBean>> map = resoult.body.getIdeaBeanList();
                    Iterator<Double> iterator = map.keySet().iterator();
                    while (iterator.hasNext()) {
                        Double key = iterator.next();
                        ArrayList<ServerIdeaBean> list1 = mMap.get(key);
                        ArrayList<ServerIdeaBean> list2 = map.get(key);
                        if (list1 == null && list2 != null) {
                            mMap.put(key, list2);
                            continue;
                        }

                        if (list1 != null && list2 != null) {
                            list1.addAll(list2);
                        }
                    }
                }

                // Flattens only this page's ideas for the listener; mMap keeps the full set.
                Iterator<ArrayList<ServerIdeaBean>> iterator = resoult.body.getIdeaBeanList().values().iterator();
                ArrayList<ServerIdeaBean> data = new ArrayList<ServerIdeaBean>();
                while (iterator.hasNext()) {
                    ArrayList<ServerIdeaBean> beans = iterator.next();
                    if (beans != null && beans.size() > 0) {
                        data.addAll(beans);
                    }
                }
                if (listener != null) {
                    Util.sortServerIdeaBeanList(data);
                    boolean loadingEnd = false;
                    // Example: with a limit of 10 and a group total of 25, after the third page (4
                    // - 1) * 10 = 30 >= 25, so the group is done, and loading ends if no group
                    // follows it.
                    if ((mRequestPageNumber - 1) * limit >= mRequestGroupTotal.get(mRequestCurrentGroupIndex - 1)) {
                        if (mRequestCurrentGroupIndex + 1 > mRequestGroupNumber) {
                            loadingEnd = true;
                        }
                    }
                    listener.onIdeasLoaded(true, getList(chapterId, endPercent, startPercent, data), requestPage, resoult.body.getTotal(), loadingEnd);
                }
                //释放一下
                mListChannel = null;
            }

            @Override
            public void onFail(int errorCode, String msg) {
                // A failure is reported as not finished, so a retry stays possible.
                if (listener != null) {
                    listener.onIdeasLoaded(false, null, requestPage, 0, false);
                }
                mListChannel = null;
            }

            @Override
            public void onHttpEvent(AbsHttpChannel channel, int eventType, Object data) {

            }
        });
        mListChannel.getUrlString(urlString);
    }

    @Override
    public int getNum(int chapterId, Double endPercent, Double startPercent) {
        // With ideas switched off or no book id, only the local count is used. A server count of 0
        // also falls back to local; otherwise the private count is added to it.
        if (!SPHelper.getInstance().isIdeaSwitchOn() || mBookItem.mBookID == 0) {
            return getLocalNum(chapterId, endPercent, startPercent);
        }
        int serverNum = getServerNum(chapterId, endPercent, startPercent);
        if (serverNum == 0) {
            return getLocalNum(chapterId, endPercent, startPercent);
        } else {
            return serverNum + getPrivateNum(chapterId, endPercent, startPercent);
        }
    }

    @Override
    protected int getLocalNum(int chapterId, Double endPercent, Double startPercent) {
        return mPercentGroup.getNum(chapterId, endPercent, startPercent, false);
    }

    @Override
    protected int getPrivateNum(int chapterId, Double endPercent, Double startPercent) {
        return mPercentGroup.getNum(chapterId, endPercent, startPercent, true);
    }

    @Override
    protected int getServerNumInter(ConcurrentHashMap<Integer, ConcurrentHashMap<Double, Integer>> ideaBeanList, int chapterId, Double endPercent, Double startPercent) {
        // Sums the counts of keys in (start*RATE, end*RATE] for the chapter, and returns 0 when
        // there are no counts.
        if (ideaBeanList == null) {
            return 0;
        }
        ConcurrentHashMap<Double, Integer> temp = ideaBeanList.get(chapterId);
        if (temp == null) {
            return 0;
        }
        int index = 0;
        Iterator<Double> tempIterator = temp.keySet().iterator();
        while (tempIterator.hasNext()) {
            Double percent = tempIterator.next();
            if (percent == null) {
                continue;
            }
            if (percent > startPercent * RATE && percent <= endPercent * RATE) {
                Integer tempNum = temp.get(percent);
                int num = tempNum == null ? 0 : tempNum;
                index += num;
            }
        }
        return index;
    }

    @Override
    protected ArrayList<NoteBean> getLocalList(int chapterId, Double endPercent, Double startPercent) {
        ArrayList<NoteBean> localList = null;
        // Local ideas are looked up by mID with unscaled percents, unlike the server queries. The
        // result is null when the query returns null.
        ArrayList<PercentIdeaBean> temp = PercentIdeaDAO.getInstance().queryList(mBookItem.mID, chapterId, startPercent, endPercent);
        if (temp != null) {
            localList = new ArrayList<>();
            localList.addAll(temp);
        }
        return localList;
    }

    @Override
    protected ArrayList<ServerIdeaBean> getServerList(int chapterId, Double endPercent, Double startPercent) {
        // Server-cache queries use the scaled percent range.
        return ServerIdeaDAO.getInstance().queryPercentList(mBookItem.mBookID, chapterId, startPercent * RATE, endPercent * RATE);
    }

    @Override
    protected String getListUrlGroupParam(int chapterId, Double endPercent, Double startPercent, int requestPage, int limit) {
        // Null when there are no counts for the chapter, whereas "" below means every group has
        // been fetched.
        if (mNumBean == null || mNumBean.getNumMap() == null || endPercent == null)
            return null;
        ConcurrentHashMap<Double, Integer> temp = mNumBean.getNumMap().get(chapterId);
        if (temp == null) {
            return null;
        }

        // Groups are computed once per load, on the first call after a page-1 reset.
        if (mRequestGroupNumber == -1) {
            mRequestGroupNumber = getRequestGroupNumber(temp, endPercent, startPercent);
        }

        // Moves to the next group once the pages received cover the current group's largest count.
        if (mRequestCurrentGroupIndex - 1 < mRequestGroupTotal.size() && (mRequestPageNumber - 1) * limit >= mRequestGroupTotal.get(mRequestCurrentGroupIndex - 1)) {
            mRequestPageNumber = 1;
            ++mRequestCurrentGroupIndex;
        }

        if (mRequestCurrentGroupIndex > mRequestGroupNumber) {
            return "";
        }

        Iterator<Double> iterator = temp.keySet().iterator();
        StringBuffer buffer = new StringBuffer();
        int index = 0;
        int count = 1;
        // count caps each request at mRequestLimitTotal keys in range, including keys that are
        // skipped for having too few ideas.
        while (iterator.hasNext() && count <= mRequestLimitTotal) {
            Double key = iterator.next();
            if (key > startPercent * RATE && key <= endPercent * RATE) {
                ++index;
                // Skips the keys that belong to earlier groups, for example the first 14 keys
                // while on group 2.
                if (index <= mRequestLimitTotal * (mRequestCurrentGroupIndex - 1)) {
                    continue;
                }
                // A BigDecimal built from the double prints its exact binary value in plain digits
                // rather than in exponent form.
                BigDecimal bd = new BigDecimal(key);
                // Only keys holding more ideas than the pages already fetched are requested, for
                // example a count above 10 on page 2 with a limit of 10.
                if (temp.get(key) > (mRequestPageNumber - 1) * limit) {
                    buffer.append(String.valueOf(bd));
                    buffer.append(",");
                }
                ++count;
            }
        }
        if (TextUtils.isEmpty(buffer.toString())) {
            return "";
        }
        // Removes the trailing comma.
        if (buffer.length() > 1) {
            buffer.deleteCharAt(buffer.length() - 1);
        }

        return buffer.toString();
    }

    @Override
    protected String getListUrlPageParam() {
        return String.valueOf(mRequestPageNumber);
    }

    @Override
    protected ArrayList<ServerIdeaBean> getLocalUnDelte(int chapterId, Double endPercent, Double startPercent, ArrayList<ServerIdeaBean> list) {
        // Percent ideas have no local undeleted list to merge, so this always returns null.
        return null;
    }

    @Override
    protected boolean isIdeaExist(int chapterId, Double percent, String unique) {
        // Existence is checked by the unique id alone; the chapter and percent are not used.
        return PercentIdeaDAO.getInstance().queryExist(unique);
    }

    public void cancelLoadList() {
        if (mListChannel != null) {
            mListChannel.cancel();
            mListChannel = null;
        }
    }

    /**
     * Groups keys in range in sets of mRequestLimitTotal and records each group's largest count.
     * For example, 30 keys in range give groups of 14, 14 and 2, so three totals and a return
     * value of 3.
     */
    private int getRequestGroupNumber(ConcurrentHashMap<Double, Integer> list, Double endPercent, Double startPercent) {
        if (list == null) {
            return 0;
        }

        Double number = 0D;
        int index = 0;
        mRequestGroupTotal.clear();
        Iterator<Double> iterator = list.keySet().iterator();
        while (iterator.hasNext()) {
            Double key = iterator.next();
            if (key > startPercent * RATE && key <= endPercent * RATE) {
                ++index;
                // The per-group maximum is kept as a Double to match the list's element type.
                if (number < list.get(key)) {
                    number = (double) list.get(key);
                }
                if (index % mRequestLimitTotal == 0) {
                    mRequestGroupTotal.add(number);
                    number = 0D;
                }
            }
        }

        // A final partial group still gets a total.
        if (index % mRequestLimitTotal != 0) {
            mRequestGroupTotal.add(number);
        }

        return mRequestGroupTotal.size();
    }

    @Override
    public void exit() {
        // Cancels any pending list request after the base class shuts down.
        super.exit();
        cancelLoadList();
    }
}
