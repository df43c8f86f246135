/*
 * Fetches idea counts and idea lists for one book from the server and merges them with the
 * reader's local notes, leaving subclasses to supply URLs, count lookups and local data for
 * paragraph-anchored or percent-anchored ideas. loadNumAndContent builds a chapter window with
 * appendNumUrl and sends it through an IdeaNumChannel. On the network thread the returned ideas
 * are written into ServerIdeaDAO, and on success the counts are merged into mNumBean. getList and
 * unionList combine local NoteBeans with ServerIdeaBeans, folding the user's own server copies
 * into the local notes. The delete set is stored by reference, so filterDeleted sees deletions
 * made by its owner.
 */
package com.torbedor.iReader.idea;

import android.text.TextUtils;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.cloud3.CloudUtil;
import com.torbedor.iReader.idea.bean.AbsPoplistItem;
import com.torbedor.iReader.idea.bean.IdeaNumBean;
import com.torbedor.iReader.idea.bean.NoteBean;
import com.torbedor.iReader.idea.bean.ServerIdeaBean;
import com.torbedor.iReader.idea.db.IdeaDBAdapter;
import com.torbedor.iReader.idea.db.ServerIdeaDAO;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.ui.view.widget.editor.ZyEditorHelper;
import com.torbedor.net.AbsHttpChannel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

public abstract class IdeaFetcher<T>
{
    /**
     * Chapters before chapterStart that appendNumUrl tries to include; with 1, a request around
     * chapter 5 starts at chapter 4.
     */
    public static int sFetcherPre = 1;
    /**
     * How far past chapterStart the first unloaded chapter of the window may lie; if it lies
     * further, appendNumUrl returns null.
     */
    public static int sFetcherAfter = 1;
    /**
     * Widest span of one count request: endId is at most startId + sFetcherStep, so at most five
     * chapters with the value 4.
     */
    public static int sFetcherStep = 4;
    /**
     * Non-null only while a count request is pending; cleared on success, on failure and by
     * cancelLoadNum.
     */
    private IdeaNumChannel mNumChannel;

    protected IdeaNumBean mNumBean;
    protected boolean mIsPercent;
    protected BookItem mBookItem;
    /**
     * Chapters of the pending count request, filled by appendNumUrl and cleared when the request
     * succeeds or fails.
     */
    protected ArrayList<Integer> mLoadingChapters;
    /**
     * File unique of the book; when empty, filterDeleted returns the server list unchanged.
     */
    private String mBookUnique;
    /**
     * Uniques of notes deleted locally, kept as the caller's own set rather than a copy, so later
     * additions and removals show up here.
     */
    protected TreeSet<String> mDeleteSet;

    /**
     * Sorts newest idea first. Equal times compare as 0.
     */
    private Comparator mComparator = new Comparator<AbsPoplistItem>()
    {
        @Override
        public int compare(AbsPoplistItem lhs, AbsPoplistItem rhs)
        {
            return lhs.getIdeaTime() > rhs.getIdeaTime() ? -1 : (lhs.getIdeaTime() < rhs.getIdeaTime() ? 1 : 0);
        }
    };

    public IdeaFetcher(BookItem bookItem, TreeSet<String> deleteSet)
    {
        mBookItem = bookItem;
        mNumBean = new IdeaNumBean();
        mLoadingChapters = new ArrayList<>();
        mBookUnique = CloudUtil.getFileUnique(bookItem);
        mDeleteSet = deleteSet;
    }

    public IdeaNumBean getNumBean()
    {
        return mNumBean;
    }

    /**
     * Requests idea counts for chapters around chapterStart after cancelling any pending request.
     * Nothing is sent when the book has no id, the idea switch is off, the net type is -1 or
     * chapterStart is not positive.
     */
    public void loadNumAndContent(int chapterStart, IdeaManager.OnIdeaNumLoadedListener listener)
    {
        if (mBookItem == null || mBookItem.mBookID == 0)
            return;
        cancelLoadNum();
        if (!SPHelper.getInstance().isIdeaSwitchOn())
        {
            return;
        }
        if (getNetType() == -1 || chapterStart <= 0)
        {
            return;
        }
        mNumChannel = new IdeaNumChannel(mBookItem, mIsPercent);
        mNumChannel.setOnHttpJsonEventListener(new IHttpJsonEventListener<IdeaNumBean>()
        {
            @Override
            public HttpJsonResponse<IdeaNumBean> onSuccessOnThread(HttpJsonResponse<IdeaNumBean> resoult)
            {
                // Runs on the network thread: cached server ideas for the loaded chapters are
                // deleted before the fresh list is inserted, so stale rows do not remain; a null
                // body passes null as the chapter list.
                IdeaDBAdapter.getInstance().openOrCreateDatabase(false);
                ServerIdeaDAO.getInstance().delete(mBookItem.mBookID, mIsPercent, resoult.body == null ? null : resoult.body.getLoadedChapter());
                if (resoult.body != null)
                    ServerIdeaDAO.getInstance().insert(resoult.body.getList());
                return resoult;
            }

            @Override
            public void onHttpEvent(AbsHttpChannel arg0, int arg1, Object arg2)
            {
            }

            @Override
            public void onSuccess(HttpJsonResponse<IdeaNumBean> resoult)
            {
                try
                {
                    // A merge failure is logged and ignored so the loading state below is still
                    // reset and the listener still runs.
                    mNumBean.addAll(resoult.body);
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
                mLoadingChapters.clear();
                if (listener != null)
                    listener.onNumLoaded(true, resoult.body == null ? null : resoult.body.getLoadedChapter());
                mNumChannel = null;
            }

            @Override
            public void onFail(int resultCode, String resultStr)
            {
                mLoadingChapters.clear();
                mNumChannel = null;
            }
        });
        // appendNumUrl also records the requested chapters in mLoadingChapters, and returns null
        // when the chapters near chapterStart are already loaded.
        mNumChannel.getUrlString(appendNumUrl(chapterStart));
    }

    /**
     * Builds the count URL for the first run of unloaded chapters near chapterStart. With nothing
     * loaded and chapterStart 5, startId is 4, endId becomes 8, chapters 4 to 8 are queued and
     * step is 4. With chapters 5, 6 and 7 loaded, startId moves to 6 and then 8, which exceeds 5 +
     * sFetcherAfter, so the result is null.
     */
    private String appendNumUrl(int chapterStart)
    {
        String url = null;
        int startId = Math.max(1, chapterStart - sFetcherPre);
        // If chapterStart itself is loaded, the window starts just after it instead of before it.
        if (mNumBean.isLoadedNumFromServer(chapterStart))
        {
            startId = chapterStart + 1;
        }
        int endId = startId + sFetcherAfter;

        // Skips loaded chapters at the front of the window, looking no further than the first
        // endId.
        int i = startId;
        while (i <= endId && mNumBean.isLoadedNumFromServer(i))
        {
            startId++;
            i++;
        }
        if (startId <= chapterStart + sFetcherAfter)
        {
            int rawEndId = startId + sFetcherStep;
            endId = rawEndId;
            // Scanning downward, the last match is the lowest loaded chapter, so endId ends one
            // below it and the request never covers a loaded chapter; if startId itself is loaded,
            // endId falls below startId and no URL is built.
            for (i = rawEndId; i >= startId; i--)
            {
                if (mNumBean.isLoadedNumFromServer(i))
                    endId = i - 1;
            }
            if (startId <= endId)
            {
                for (i = startId; i <= endId; i++)
                    mLoadingChapters.add(i);
                url = URL.appendURLParam(getNumUrl());
                url += "&bookId=" + mBookItem.mBookID;
                url += "&startChapterId=" + startId;
                // step counts the chapters after startId, not the total: 4 for chapters 4 to 8.
                url += "&step=" + Math.max(0, endId - startId);
                url += "&usr=" + Account.getInstance().getUserName();
                url += "&fetchData=" + (getNetType() == 3 ? 1 : 0);
            }
        }

        return url;
    }

    /**
     * Returns an empty string, not null, when the subclass yields no group value. The page
     * parameter is getListUrlPageParam when that is non-null, otherwise listNum.
     */
    protected String appendListUrl(int chapterId, Double doubleId, T id, int listNum, int chapterSize)
    {
        String urlStringList = URL.appendURLParam(getListUrl());
        String group = getListUrlGroupParam(chapterId, doubleId, id, listNum, chapterSize);
        if (TextUtils.isEmpty(group))
        {
            urlStringList = "";
        } else
        {
            urlStringList += "&bookId=" + mBookItem.mBookID;
            urlStringList += "&usr=" + Account.getInstance().getUserName();
            urlStringList += "&chapterId=" + chapterId;
            urlStringList += "&size=" + chapterSize;
            urlStringList += "&value=" + group;
            urlStringList += "&page=" + (getListUrlPageParam() == null ? listNum : getListUrlPageParam());
        }

        return urlStringList;
    }

    /**
     * Adds the count from the dynamic map to the count from the server map for the same position
     * and clamps at 0; a server count of 2 with a dynamic count of -3 gives 0.
     */
    protected int getServerNum(int chapterId, Double doubleId, T id)
    {
        int deleteNum = getServerNumInter(mNumBean.getDynamicNumMap(), chapterId, doubleId, id);
        int serverNum = getServerNumInter(mNumBean.getNumMap(), chapterId, doubleId, id);
        int num = serverNum + deleteNum;
        return Math.max(num, 0);
    }

    /**
     * Local notes are always read, the server list only when the idea switch is on; an exception
     * while reading it leaves it null, so the result falls back to local notes alone.
     */
    public ArrayList<AbsPoplistItem> getList(int chapterId, Double doubleId, T id)
    {
        ArrayList<ServerIdeaBean> serverIdeaBeanArrayList = null;
        ArrayList<NoteBean> localList = getLocalList(chapterId, doubleId, id);
        if (SPHelper.getInstance().isIdeaSwitchOn())
        {
            try
            {
                serverIdeaBeanArrayList = getServerList(chapterId, doubleId, id);
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        return unionList(localList, serverIdeaBeanArrayList);
    }

    /**
     * For a server list already in hand; with the idea switch off that list is ignored.
     */
    protected ArrayList<AbsPoplistItem> getList(int chapterId, Double doubleId, T id, ArrayList<ServerIdeaBean> serverLists)
    {
        ArrayList<NoteBean> localList = getLocalList(chapterId, doubleId, id);
        return unionList(localList, !SPHelper.getInstance().isIdeaSwitchOn() ? null : serverLists);
    }

    /**
     * Returns null when both inputs are null or when a merge with server ideas ends empty;
     * otherwise local notes newest first, then the remaining server ideas in the same order.
     * Without a server list it returns just the sorted local notes, even when that list is empty.
     */
    private ArrayList<AbsPoplistItem> unionList(ArrayList<NoteBean> localList, ArrayList<ServerIdeaBean> serverList)
    {
        ArrayList<AbsPoplistItem> ret = null;
        if (serverList != null || localList != null)
        {
            // Both kinds get a display form of their HTML text before merging.
            if (localList != null)
                for (NoteBean localIdeaBean : localList)
                    localIdeaBean.remarkFormat = ZyEditorHelper.fromHtml(localIdeaBean.remark);
            if (serverList != null)
                for (ServerIdeaBean serverIdeaBean : serverList)
                    serverIdeaBean.remarkFormat = ZyEditorHelper.fromHtml(serverIdeaBean.content);
            ret = new ArrayList<AbsPoplistItem>();
            if (serverList == null)
            {
                // localList is non-null here, because the outer test requires at least one list.
                Collections.sort(localList, mComparator);
                ret.addAll(localList);
                return ret;
            }
            String userId = Account.getInstance().getUserName();
            for (int i = 0; i < serverList.size(); i++)
            {
                ServerIdeaBean remoteBean = serverList.get(i);
                String thisId = remoteBean.getUserId();
                // && binds tighter than ||, so an item qualifies when its user id matches the
                // current user ignoring case, or when it has no cycle id.
                if (!TextUtils.isEmpty(thisId) && thisId.equalsIgnoreCase(userId) || TextUtils.isEmpty(remoteBean.getCycleId()))
                {
                    // For paragraph ideas a qualifying server item is dropped whether or not it
                    // matches; its topic and circle ids, like count, author, liked and vip flags
                    // and level are copied onto the local note with the same unique.
                    if (!mIsPercent)
                    {
                        // i-- keeps the loop on the element that moved into this index after the
                        // removal.
                        serverList.remove(i--);
                        for (int j = 0, size = localList == null ? 0 : localList.size(); j < size; j++)
                        {
                            if (localList.get(j).getUnique().equalsIgnoreCase(remoteBean.getUnique()))
                            {
                                localList.get(j).topic_id = remoteBean.topic_id;
                                localList.get(j).circle_id = remoteBean.circle_id;
                                localList.get(j).likeNum = remoteBean.likeNum;
                                localList.get(j).isAuthor = remoteBean.isAuthor;
                                localList.get(j).liked = remoteBean.liked;
                                localList.get(j).is_vip = remoteBean.is_vip;
                                localList.get(j).level = remoteBean.level;
                                break;
                            }
                        }
                    } else
                    {
                        // For percent ideas a qualifying item is dropped only when a local note
                        // with the same unique takes over its fields, so unmatched ones stay in
                        // the server part.
                        if (localList != null)
                            for (int j = 0; j < localList.size(); j++)
                            {
                                if (localList.get(j).getUnique().equalsIgnoreCase(remoteBean.getUnique()))
                                {
                                    serverList.remove(i--);
                                    localList.get(j).topic_id = remoteBean.topic_id;
                                    localList.get(j).circle_id = remoteBean.circle_id;
                                    localList.get(j).likeNum = remoteBean.likeNum;
                                    localList.get(j).isAuthor = remoteBean.isAuthor;
                                    localList.get(j).liked = remoteBean.liked;
                                    localList.get(j).is_vip = remoteBean.is_vip;
                                    localList.get(j).level = remoteBean.level;
                                    break;
                                }
                            }

                    }
                }
            }
            if (localList != null)
            {
                Collections.sort(localList, mComparator);
                ret.addAll(localList);
            }

            Collections.sort(serverList, mComparator);
            ret.addAll(serverList);
            // An empty merged result is reported as null.
            if (ret.size() == 0)
                ret = null;
        }
        return ret;
    }

    /**
     * Removes the current user's server ideas that were deleted locally (matched by getUnique) or
     * that isIdeaExist no longer finds (matched by uniqueCheck). Other users' entries and entries
     * with an empty uniqueCheck are kept; the list is changed in place and returned.
     */
    protected ArrayList<ServerIdeaBean> filterDeleted(int chapterId, Double doubleId, ArrayList<ServerIdeaBean> serverList)
    {
        if (serverList == null || TextUtils.isEmpty(mBookUnique))
            return serverList;
        String userId = Account.getInstance().getUserName();
        for (int i = 0; i < serverList.size(); i++)
        {
            ServerIdeaBean serverIdeaBean = serverList.get(i);
            String thisId = serverIdeaBean.user_id;
            String unique = serverIdeaBean.uniqueCheck;
            if (!TextUtils.isEmpty(unique))
            {
                if (thisId != null && thisId.equalsIgnoreCase(userId))
                {
                    if (mDeleteSet != null && mDeleteSet.contains(serverIdeaBean.getUnique()) || !isIdeaExist(chapterId, doubleId, unique))
                    {
                        serverList.remove(serverIdeaBean);
                        i--;
                    }
                }
            }

        }
        return serverList;
    }

    private int getNetType()
    {
        return Device.getNetType();
    }

    public void cancelLoadNum()
    {
        if (mNumChannel != null)
        {
            mNumChannel.cancel();
            mNumChannel = null;
        }
    }

    /**
     * An empty result makes appendListUrl return an empty URL.
     */
    abstract protected String getListUrlGroupParam(int chapterId, Double doubleId, T id, int listNum, int chapterSize);

    abstract public int getNum(int chapterId, Double doubleId, T id);

    public void exit()
    {
        cancelLoadNum();
    }

    abstract protected ArrayList<NoteBean> getLocalList(int chapterId, Double doubleId, T id);

    /**
     * unique is the server item's uniqueCheck; false makes filterDeleted drop that item.
     */
    abstract protected boolean isIdeaExist(int chapterId, Double doubleId, String unique);

    abstract public void loadList(int chapterId, Double doubleId, T id, int listNum, int chapterSize, final String uuids, IdeaManager.OnIdeaListLoadedListener listener);

    abstract protected ArrayList<ServerIdeaBean> getLocalUnDelte(int chapterId, Double doubleId, T id, ArrayList<ServerIdeaBean> data);

    abstract protected String getListUrlPageParam();

    abstract protected String getListUrl();

    abstract protected String getNumUrl();

    /**
     * numMap is keyed by chapter id and then by a Double position; getServerNum calls this once
     * for the server map and once for the dynamic map.
     */
    abstract protected int getServerNumInter(ConcurrentHashMap<Integer, ConcurrentHashMap<Double, Integer>> numMap, int chapterId, Double doubleId, T id);

    abstract protected int getPrivateNum(int chapterId, Double doubleId, T id);

    abstract protected ArrayList<ServerIdeaBean> getServerList(int chapterId, Double doubleId, T id);

    abstract protected int getLocalNum(int chapterId, Double doubleId, T id);
}
