/*
 * Supplies paragraph ideas to the inherited fetcher logic. Counts and lists of the reader's own
 * highlights come from the ParagraphGroup set by setParagraphGroup. Server counts come from the
 * inherited count map, and server lists from a database cache that loadList refreshes. loadList
 * tracks one list request at a time: on the request thread it filters deleted ideas and rewrites
 * the cache, then it reports the page to the listener.
 */
package com.torbedor.iReader.idea;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.idea.bean.NoteBean;
import com.torbedor.iReader.idea.bean.ParagraphGroup;
import com.torbedor.iReader.idea.bean.ParagraphHolder;
import com.torbedor.iReader.idea.bean.ServerIdeaBean;
import com.torbedor.iReader.idea.db.IdeaDBAdapter;
import com.torbedor.iReader.idea.db.ServerIdeaDAO;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.tools.Util;
import com.torbedor.net.AbsHttpChannel;

import java.util.ArrayList;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Ideas anchored at paragraphs: doubleId is the paragraph id, id the highlight the reader
 * opened. Local ideas come from the paragraph group, server ideas page by page from the list URL.
 */
public class ParagraphIdeaFetcher extends IdeaFetcher<BookHighLight> {

    /**
     * Null until setParagraphGroup is called; until then every local count is 0 and every local
     * list is null.
     */
    private ParagraphGroup mParagraphGroup;
    /**
     * The list request in flight, or null; onSuccess, onFail and cancelLoadList clear it.
     */
    private HttpJsonChannel<ArrayList<ServerIdeaBean>> mListChannel;

    public ParagraphIdeaFetcher(BookItem bookItem, TreeSet<String> deleteSet) {
        super(bookItem, deleteSet);
        // mIsPercent is inherited; false selects the paragraph kind in the cache delete of
        // loadList.
        mIsPercent = false;
    }

    public void setParagraphGroup(ParagraphGroup paragraphGroup) {
        mParagraphGroup = paragraphGroup;
    }

    @Override
    protected String getNumUrl() {
        return URL.URL_IDEA_NUM_PARAGRAPH;
    }

    @Override
    protected String getListUrl() {
        return URL.URL_IDEA_LIST_PARAGRAPH;
    }

    @Override
    public void loadList(final int chapterId, final Double paragraphId, final BookHighLight id, final int requestPage, final int limit, final String load_ids, final IdeaManager.OnIdeaListLoadedListener listener) {
        // With no server book id nothing is requested: the listener gets success, no list, 0 items
        // and end-of-list true, so paging stops.
        if (mBookItem == null || mBookItem.mBookID == 0) {
            if (listener != null) {
                listener.onIdeasLoaded(true, null, requestPage, 0, true);
            }
            return;
        }
        // Any earlier list request is cancelled and dropped, so only one is tracked at a time.
        cancelLoadList();
        String urlString = appendListUrl(chapterId, paragraphId, id, requestPage, limit);
        // Copied into a final local for the anonymous parser, which runs later on the request
        // thread.
        final int bookId = mBookItem.mBookID;
        mListChannel = new HttpJsonChannel<ArrayList<ServerIdeaBean>>() {
            @Override
            protected ArrayList<ServerIdeaBean> parseBody(String body) throws Exception {
                ArrayList<ServerIdeaBean> list = new ArrayList<>();
                // A missing "list" array gives an empty list rather than an error.
                JSONArray array = JSONObject.parseObject(body).getJSONArray("list");
                for (int i = 0; array != null && i < array.size(); i++) {
                    ServerIdeaBean idea = array.getObject(i, ServerIdeaBean.class);
                    idea.bookId = bookId;
                    idea.isPercent = false;
                    // Each item is tagged with the requested chapter and paragraph, the keys the
                    // cache is queried by.
                    idea.chapterId = chapterId;
                    idea.groupId = paragraphId;
                    list.add(idea);
                }
                return list;
            }
        };
        mListChannel.setOnHttpJsonEventListener(new IHttpJsonEventListener<ArrayList<ServerIdeaBean>>() {
            @Override
            public HttpJsonResponse<ArrayList<ServerIdeaBean>> onSuccessOnThread(HttpJsonResponse<ArrayList<ServerIdeaBean>> resoult) {
                filterDeleted(chapterId, paragraphId, resoult.body);
                // Opens the idea database before the DAO calls below, which run on the request
                // thread.
                IdeaDBAdapter.getInstance().openOrCreateDatabase(false);
                // The first page replaces the cached server ideas of the paragraph.
                if (requestPage == 1) {
                    // Deletes by the range paragraphId - 1 to paragraphId; e.g. paragraph 7.0
                    // gives 6.0 to 7.0.
                    ServerIdeaDAO.getInstance().delete(mBookItem.mBookID, mIsPercent, chapterId, paragraphId - 1, paragraphId);
                }
                if (resoult.body != null) {
                    // Sorted in place, so the list returned for onSuccess is in the same order.
                    Util.sortServerIdeaBeanList(resoult.body);
                    ServerIdeaDAO.getInstance().insert(resoult.body);
                }
                return resoult;
            }

            @Override
            public void onSuccess(HttpJsonResponse<ArrayList<ServerIdeaBean>> resoult) {
                // A null body is treated as an empty page. E.g. with limit 20, 0 ideas reports the
                // end, while exactly 20 reports more pages.
                ArrayList<ServerIdeaBean> data = resoult.body == null ? new ArrayList<ServerIdeaBean>() : resoult.body;
                if (listener != null) {
                    // Fewer ideas than asked for means the paragraph has no more.
                    listener.onIdeasLoaded(true, getList(chapterId, paragraphId, id, data), requestPage, data.size(), data.size() < limit);
                }
                mListChannel = null;
            }

            @Override
            public void onFail(int errorCode, String msg) {
                if (listener != null) {
                    // A failure reports not-at-end, which leaves paging open.
                    listener.onIdeasLoaded(false, null, requestPage, 0, false);
                }
                mListChannel = null;
            }

            @Override
            public void onHttpEvent(AbsHttpChannel channel, int eventType, Object data) {
            }
        });
        // Started last, once the parser and listener are in place.
        mListChannel.getUrlString(urlString);
    }

    /**
     * A server count of 0 falls back to the local count. Otherwise the result is the server count
     * plus the private highlights, which are not uploaded. E.g. server 5 with 2 private gives 7;
     * server 0 with 3 local gives 3.
     */
    @Override
    public int getNum(int chapterId, Double paragraphId, BookHighLight id) {
        // When the switch is off or the book has no server id, only local ideas are counted.
        if (!SPHelper.getInstance().isIdeaSwitchOn() || mBookItem.mBookID == 0) {
            return getLocalNum(chapterId, paragraphId, id);
        }
        int serverNum = getServerNum(chapterId, paragraphId, id);
        if (serverNum == 0) {
            return getLocalNum(chapterId, paragraphId, id);
        } else {
            return serverNum + getPrivateNum(chapterId, paragraphId, id);
        }
    }

    private ParagraphHolder getHolder(int chapterId, Double paragraphId) {
        // A null paragraph id or no group gives no holder, which callers treat as empty.
        return mParagraphGroup == null || paragraphId == null ? null : mParagraphGroup.getHolder(chapterId, paragraphId);
    }

    @Override
    protected int getLocalNum(int chapterId, Double paragraphId, BookHighLight id) {
        ParagraphHolder holder = getHolder(chapterId, paragraphId);
        return holder == null ? 0 : holder.getSize();
    }

    @Override
    protected int getPrivateNum(int chapterId, Double paragraphId, BookHighLight id) {
        ParagraphHolder holder = getHolder(chapterId, paragraphId);
        int num = 0;
        if (holder != null) {
            // Only highlights marked private are counted.
            for (BookHighLight highLight : holder.getList()) {
                if (highLight.isPrivate()) {
                    num++;
                }
            }
        }
        return num;
    }

    @Override
    protected int getServerNumInter(ConcurrentHashMap<Integer, ConcurrentHashMap<Double, Integer>> numMap, int chapterId, Double paragraphId, BookHighLight id) {
        // A null map or id, a missing chapter or a missing paragraph all count as 0.
        if (numMap == null || paragraphId == null) {
            return 0;
        }
        ConcurrentHashMap<Double, Integer> temp = numMap.get(chapterId);
        Integer num = temp == null ? null : temp.get(paragraphId);
        return num == null ? 0 : num;
    }

    @Override
    protected ArrayList<NoteBean> getLocalList(int chapterId, Double paragraphId, BookHighLight id) {
        ParagraphHolder holder = getHolder(chapterId, paragraphId);
        if (holder == null) {
            return null;
        }
        // A copy, so callers can change the list without touching the holder.
        return new ArrayList<NoteBean>(holder.getList());
    }

    @Override
    protected ArrayList<ServerIdeaBean> getServerList(int chapterId, Double paragraphId, BookHighLight id) {
        // Read from the cache that the first page of loadList rewrites.
        return ServerIdeaDAO.getInstance().queryParagraphList(mBookItem.mBookID, chapterId, paragraphId);
    }

    @Override
    protected String getListUrlGroupParam(int chapterId, Double paragraphId, BookHighLight id, int requestPage, int limit) {
        // Sent as a whole number: intValue truncates, so 12.0 and 12.7 both become "12". A null id
        // gives null.
        return paragraphId == null ? null : String.valueOf(paragraphId.intValue());
    }

    @Override
    protected String getListUrlPageParam() {
        return null;
    }

    @Override
    protected ArrayList<ServerIdeaBean> getLocalUnDelte(int chapterId, Double paragraphId, BookHighLight id, ArrayList<ServerIdeaBean> list) {
        return null;
    }

    @Override
    protected boolean isIdeaExist(int chapterId, Double paragraphId, String unique) {
        ParagraphHolder holder = getHolder(chapterId, paragraphId);
        if (holder != null && unique != null) {
            for (BookHighLight highLight : holder.getList()) {
                // Uniques match ignoring case.
                if (unique.equalsIgnoreCase(highLight.getUnique())) {
                    return true;
                }
            }
        }
        return false;
    }

    public void cancelLoadList() {
        if (mListChannel != null) {
            mListChannel.cancel();
            mListChannel = null;
        }
    }

    @Override
    public void exit() {
        // Base cleanup runs first, then any pending list request is cancelled.
        super.exit();
        cancelLoadList();
    }
}
