/*
 * Runs a paged message list for a fragment view. It fetches pages from the message API, keeps the
 * loaded rows as maps in mData, tracks which rows are selected, and passes each outcome to the
 * view. Every network reply is posted to the UI thread and dropped if the view has detached by
 * then. A refresh replaces mData with the first page. loadMore appends the next page using the
 * mEndId cursor saved from the previous reply, so it continues from whatever page came last.
 */
package com.torbedor.iReader.ui.presenter;

import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.message.MsgDataManager;
import com.torbedor.iReader.message.data.ActionCallback;
import com.torbedor.iReader.message.data.ApiResult;
import com.torbedor.iReader.message.data.MessageApi;
import com.torbedor.iReader.message.data.MessageEntry;
import com.torbedor.iReader.message.data.MessageListApi;
import com.torbedor.iReader.message.data.MessageListData;
import com.torbedor.iReader.message.data.PageInfo;
import com.torbedor.iReader.message.data.ResponseListener;
import com.torbedor.iReader.plugin.dync.DyncEnterManager;
import com.torbedor.iReader.thirdplatform.push.ShortcutBadger;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.ui.fragment.MessageBaseFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MessageBasePresenter extends FragmentPresenter<MessageBaseFragment> {

    public static final String        TAG                  = "MessageBasePresenter";

    /**
     * Key stored in each row map to mark the row as selected. A row without this key counts as
     * unselected in setIsChecked and deleteCheckedMsg.
     */
    public static final String        IS_SELECTED          = "is_selected";
    /**
     * Refresh kinds read by RefreshCallBack on failure. A user refresh reports the error to the
     * view. A refresh after a batch delete instead removes the deleted ids from mData.
     */
    public static final String        REFRESH_TYPE_BY_USER = "refresh_type_by_user";
    public static final String        REFRESH_TYPE_BY_DELETE = "refresh_type_by_delete";

    /**
     * Pager Size
     */
    private static final int          PAGE_SIZE            = 10;

    /**
     * Reply from the last successful refresh or loadMore. It stays null until the first success,
     * and getTotalCount returns 0 while it is null.
     */
    private ApiResult<MessageListData>           mResult;

    /**
     * Rows built by MsgDataManager.transformToMap in server order. Positions passed in by the view
     * index straight into this list.
     */
    public List<Map<String, Object>>  mData                = new ArrayList<Map<String, Object>>();

    /**
     * Paging cursor sent by loadMore. It is 0 before any reply and is overwritten by every
     * successful refresh or loadMore with the page's end id.
     */
    private int                       mEndId               = 0;

    /**
     * This is a running counter moved by one on each setIsChecked(position, boolean) call. It is
     * not recounted from the IS_SELECTED flags. Only setAllDataIsChecked, a successful batch
     * delete and a successful refresh set it outright.
     */
    private int                       mCheckedCount;

    /**
     * Unread count from the last HasNew request. setUnreadMessage keeps it at zero or above.
     */
    private int                       mUnReadMessages;

    /**
     * Becomes true once autoRefresh has started a refresh with the view attached. Later
     * autoRefresh calls may then skip when there is nothing unread.
     */
    private boolean                   mIsInitData;

    @Override
    public void onCreate(Bundle saved) {
        super.onCreate(saved);
    }

    /**
     * Listener for first-page fetches. One instance, refreshCallback, serves every refresh, so
     * mType and mIds hold whatever the most recent refresh call set when a reply arrives.
     */
    private class RefreshCallBack implements ResponseListener<ApiResult<MessageListData>> {

        String mType = REFRESH_TYPE_BY_USER;
        String mIds;

        public String getmType() {
            return mType;
        }

        public void setmType(String mType) {
            this.mType = mType;
        }

        public String getmIds() {
            return mIds;
        }

        public void setmIds(String mIds) {
            this.mIds = mIds;
        }

        @Override
        public void onSuccess(final ApiResult<MessageListData> result) {
            LOG.D(TAG, "refreshCallback onComplete");
            // The work is posted to the UI thread because mData and the view are touched there.
            // The attachment check sits inside the Runnable because the view can detach between
            // posting and running.
            IreaderApplication.getInstance().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (isViewAttached()) {
                        LOG.D(TAG, "refreshCallback onComplete2");
                        mResult = result;
                        List<MessageEntry> items = mResult.data.getItems();

                        PageInfo pageData = mResult.data.getPage();
                        // Saving the end id here makes the next loadMore continue after this first
                        // page rather than after an older one.
                        mEndId = pageData.getEndId();

                        List<Map<String, Object>> data = MsgDataManager.transformToMap(items);

                        // The list is cleared and refilled in place, so the same list instance is
                        // kept and only the new page remains.
                        mData.clear();
                        mData.addAll(data);
                        // The fresh rows carry no selection flag.
                        setCheckedCount(0);

                        LOG.D(TAG, "refreshCallback onComplete3");
                        // The view gets only this page's rows plus mType, so it can tell a user
                        // refresh from a refresh that follows a delete.
                        getView().onRefreshComplete(result, data, mType);
                    }
                }
            });
        }

        @Override
        public void onFailure(final Exception ex) {
            IreaderApplication.getInstance().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (isViewAttached()) {
                        // A failed post-delete refresh leaves the server list unreloaded.
                        // deleteLocalCheckedMsg then drops the sent ids from mData, so the deleted
                        // rows still disappear. For example, mIds "3,7" removes the rows whose id
                        // is 3 or 7.
                        if (REFRESH_TYPE_BY_USER.equals(mType)) {
                            getView().onRefreshFailed(ex);
                        } else if (REFRESH_TYPE_BY_DELETE.equals(mType)) {
                            deleteLocalCheckedMsg(mIds);
                            getView().onRefreshFailedByDelete();
                        }
                    }
                }
            });
        }

    }

    public MessageBasePresenter(MessageBaseFragment view) {
        super(view);
    }

    private String getMsgType() {
        return getView().getMsgType();
    }

    private int getTabId() {
        return getView().getTabId();
    }

    /**
     * The first call refreshes whenever the view is attached. After that, a call returns early
     * when the badge count for this message type is 0 and refreshes when it is, for example, 5.
     */
    public void autoRefresh() {
        // 已经初始化获取过消息且没有未读消息
        if (mIsInitData && ShortcutBadger.getInstance().getMsgNum(getMsgType()) == 0) {
            return;
        }

        if (isViewAttached()) {
            getView().setRefreshing(true);
            refresh();
            // This is set only inside the attached branch, so a call made while detached doesn't
            // count as the initial load.
            mIsInitData = true;
        }
    }

    public void refresh() {
        refresh(REFRESH_TYPE_BY_USER, "");
    }

    /**
     * Requests the first page ("down" from 0, PAGE_SIZE rows) and the unread count at the same
     * time. It also logs a pull-down event tagged with the tab id.
     */
    public void refresh(String type, String deleteMsgIds) {
        if (isViewAttached()) {
            hildRedPoint();

            ArrayMap<String,String> map = new ArrayMap();
            map.put("type",""+getTabId());
            BEvent.event("news_pulldown",map);
            MessageListApi fetcher = new MessageListApi();
            // These must be stored before the fetch, because the callback reads them only when the
            // reply arrives.
            refreshCallback.setmType(type);
            refreshCallback.setmIds(deleteMsgIds);
            fetcher.fetchMessageList("?ca=ClientApi_Message.List", getMsgType(), "down", 0, PAGE_SIZE, refreshCallback);
            requestUnreadMessage(getView().getMsgType());
        }
    }

    private RefreshCallBack refreshCallback = new RefreshCallBack();

    /**
     * Requests the next PAGE_SIZE rows in the "up" direction, starting from mEndId. The reply is
     * appended to mData through loadMoreCallback.
     */
    public void loadMore() {
        hildRedPoint();

        HashMap<String,String> map = new HashMap<String,String>();
        map.put("type",""+getTabId());
        BEvent.event("news_refresh",map);

        MessageListApi fetcher = new MessageListApi();
        fetcher.fetchMessageList("?ca=ClientApi_Message.List", getMsgType(), "up", mEndId, PAGE_SIZE,
                loadMoreCallback);
    }

    private ResponseListener<ApiResult<MessageListData>> loadMoreCallback = new ResponseListener<ApiResult<MessageListData>>() {

        @Override
        public void onSuccess(final ApiResult<MessageListData> result) {
            IreaderApplication.getInstance().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (isViewAttached()) {

                        // Clears the saved badge count for this type. After a load-more,
                        // autoRefresh will therefore skip once the initial load has happened.
                        ShortcutBadger.getInstance().saveMsgNum(0, getMsgType());

                        mResult = result;
                        List<MessageEntry> items = mResult.data.getItems();

                        PageInfo pageData = mResult.data.getPage();
                        mEndId = pageData.getEndId();

                        List<Map<String, Object>> data = MsgDataManager.transformToMap(items);
                        // The page is appended, not swapped in. The new rows have no IS_SELECTED
                        // key, so the selection counter stays correct without a change.
                        mData.addAll(data);
                        getView().onLoadMoreComlete(mResult, data);
                    }
                }
            });
        }

        @Override
        public void onFailure(final Exception ex) {
            IreaderApplication.getInstance().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (isViewAttached()) {
                        getView().onLoadMoreFailed(ex);
                    }
                }
            });
        }

    };

    /**
     * Positions at or beyond mData.size() are ignored. The row's "id" and "is_read" are read as
     * Integer and its "url" as String. An unread row (is_read 0) is reported as read before the
     * page opens.
     */
    public void onListItemClick(AdapterView<?> parent, View view, int position, long id) {
        hildRedPoint();

        if (position < mData.size()) {
            Map<String, Object> m = mData.get(position);

            int msgId = (Integer) m.get("id");
            int isRead = (Integer) m.get("is_read");
            String url = (String) m.get("url");
            String s = (String)m.get("type");
            if (isRead == 0) {
                changeMsgState(getMsgType(), position, msgId, 1);
            }

            //给url增加参数! begin
            if(url.indexOf('?') >= 0){
                url = url + "&pk=client_news&tab=" + getTabId();
            }
            else {
                url = url + "?pk=client_news&tab=" + getTabId();
            }
            //给url增加参数! end

            if(url.toLowerCase().contains("launch=outside")){//是否打开外部浏览器
                APP.openURLByBrowser(url);
            }else {
                DyncEnterManager.startActivityOrFragment(getView().getActivity(), url, null);
            }
        }
    }

    /**
     * Sends a read request for one message. On success the view receives pos and readState. This
     * method leaves the row map's "is_read" value unchanged, and a failure is ignored. The view is
     * checked both before posting and again inside the Runnable.
     */
    public void changeMsgState(String type, final int pos, final int msgId, final int readState) {

        MessageApi fetcher = new MessageApi();

        fetcher.requestByTypeAndId("?ca=ClientApi_Message.Read", type, msgId, new ActionCallback<Object>() {

            @Override
            public void onActionSuccess(Object result) {
                if (isViewAttached()) {
                    IreaderApplication.getInstance().runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            if (isViewAttached()) {
                                getView().onMsgStateChanged(pos, readState);
                            }
                        }
                    });
                }
            }

            @Override
            public void onActionFailed(Object result) {
                // nothing to do
            }
        });
    }

    /**
     * Shows a progress dialog and deletes one message on the server. The result is forwarded to
     * the view with the same position and id. This method doesn't hide the dialog and doesn't
     * change mData in either branch.
     */
    public void deleteMsg(String type, final int position, final int msgId) {
        hildRedPoint();

        APP.showProgressDialog(APP.getString(R.string.message_delete_process));
        MessageApi fetcher = new MessageApi();
        fetcher.requestByTypeAndId("?ca=ClientApi_Message.DelOne", type, msgId, new ActionCallback<Object>() {

            @Override
            public void onActionSuccess(Object result) {
                IreaderApplication.getInstance().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (isViewAttached()) {
                            getView().onMsgDeleteSuccess(position, msgId);
                        }
                    }
                });
            }

            @Override
            public void onActionFailed(Object result) {
                if (isViewAttached()) {
                    getView().onMsgDeleteFailed(position, msgId);
                }
            }
        });

    }

    private void hildRedPoint(){
    }

    /**
     * Deletes every message of the given type on the server. On success the view receives the type
     * and the raw result. On failure the dialog is hidden here and a toast is shown.
     */
    public void clearMsg(String type) {
        hildRedPoint();
        APP.showProgressDialog(APP.getString(R.string.message_clear_process));

        HashMap<String,String> map = new HashMap<String,String>();
        map.put("type",""+getTabId());
        BEvent.event("newsEmpty",map);
        MessageApi fetcher = new MessageApi();
        fetcher.requestByType("?ca=ClientApi_Message.DelAll", type, new ActionCallback<Object>() {

            @Override
            public void onActionSuccess(Object result) {
                IreaderApplication.getInstance().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (isViewAttached()) {
                            getView().onClearMsgSuccess(type, result);
                        }
                    }
                });
            }

            @Override
            public void onActionFailed(Object result) {
                APP.hideProgressDialog();
                APP.showToast(APP.getString(R.string.message_clear_fail));
            }
        });
    }

    /**
     * 删除本地列表中批量的消息
     * 
     * @param msgIds
     *            以逗号分隔的消息id
     */
    private void deleteLocalCheckedMsg(String msgIds) {
        // A null or empty id string leaves mData untouched. Ids are compared as text, so an
        // Integer id of 7 matches "7". Every row carrying a matching id is removed, including
        // duplicates.
        if (!TextUtils.isEmpty(msgIds)) {
            String[] msgIds_arr = msgIds.split(",");
            if (msgIds_arr.length >= 1) {
                for (String id : msgIds_arr) {
                    // The walk runs backward so that removing row i doesn't shift an unchecked row
                    // into index i.
                    for (int i = mData.size() - 1; i >= 0; i--) {
                        String idString = String.valueOf(mData.get(i).get("id"));
                        if (id.equals(idString)) {
                            mData.remove(i);
                        }
                    }
                }
            }

        }
    }

    /**
     * Collects the ids of rows flagged true under IS_SELECTED into one comma-separated string and
     * sends a single batch delete. If no row is flagged, no request is made.
     */
    public void deleteCheckedMsg(String type) {
        StringBuilder sBuilder = new StringBuilder();
        Map<String, Object> map;
        int length = mData.size();
        for (int i = 0; i < length; i++) {
            map = mData.get(i);
            Object object = map.get(IS_SELECTED);
            if (object != null) {
                boolean isChecked = (Boolean) object;
                if (isChecked) {
                    String id = String.valueOf(map.get("id"));
                    sBuilder.append(id).append(",");
                }

            }
        }
        if (!TextUtils.isEmpty(sBuilder.toString())) {
            //去掉最后一个,的方法
            final String msgIds = sBuilder.substring(0, sBuilder.length() - 1);
            hildRedPoint();
            MessageApi fetcher = new MessageApi();
            fetcher.requestByTypeAndIds("?ca=ClientApi_Message.DelBatch", type, msgIds, new ActionCallback<Object>() {

                @Override
                public void onActionSuccess(final Object data) {
                    IreaderApplication.getInstance().runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            if (isViewAttached()) {
                                ApiResult<Object> result = (ApiResult<Object>) data;
                                // Only code 0 counts as success. The counter is reset there, but
                                // mData is not changed in this method; the view receives the id
                                // string.
                                if (result.code == 0) {
                                    setCheckedCount(0);
                                    getView().onDeleteCheckedMsgSuccess(msgIds);
                                } else {
                                    getView().onDeleteCheckedMsgFailed();
                                }
                            }
                        }
                    });
                }

                @Override
                public void onActionFailed(Object result) {
                    if (isViewAttached()) {
                        getView().onDeleteCheckedMsgFailed();
                    }
                }
            });

        }
    }

    /**
     * Marks all messages of the type as read on the server. A reply with a non-zero code and a
     * request failure both reach onReadALlMessagesFailed on the UI thread.
     */
    public void readAllMessage(String type) {
        hildRedPoint();

        MessageApi fetcher = new MessageApi();
        fetcher.requestByType("?ca=ClientApi_Message.ReadAll", type, new ActionCallback<Object>() {

            @Override
            public void onActionSuccess(final Object data) {
                IreaderApplication.getInstance().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (isViewAttached()) {
                            ApiResult<Object> result = (ApiResult<Object>) data;
                            if (result.code == 0) {
                                getView().onReadALlMessagesSuccess();
                            } else {
                                getView().onReadALlMessagesFailed();
                            }
                        }
                    }
                });
            }

            @Override
            public void onActionFailed(Object result) {
                IreaderApplication.getInstance().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (isViewAttached()) {
                            getView().onReadALlMessagesFailed();
                        }
                    }
                });
            }
        });

    }
    
    /**
     * 获取是否有新消息
     * 
     * @param type
     */
    public void requestUnreadMessage(final String type) {
        // The raw reply is parsed by hand. Success needs "code" 0 and a count under
        // body.<type>.num, for example {"code":0,"body":{"sys":{"num":4}}} with type "sys" gives
        // 4.
        MessageApi fetcher = new MessageApi();
        fetcher.requestByTypeRaw("?ca=ClientApi_Message.HasNew", type, new ActionCallback<String>() {

            @Override
            public void onActionSuccess(final String data) {
                IreaderApplication.getInstance().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (isViewAttached()) {
                            try {
                                JSONObject jsonObject;
                                jsonObject = new JSONObject(data);

                                // A missing "code" reads as -1 and so takes the failure branch. A
                                // missing "num" reads as 0.
                                final int code = jsonObject.optInt("code", -1);
                                if (code == 0) {//返回成功
                                    final JSONObject body = jsonObject.optJSONObject("body");
                                    final JSONObject content = body.optJSONObject(type);
                                    
                                    setUnreadMessage(content.optInt("num", 0));
                                    getView().requestUnreadMessageSuccess();
                                }else {//返回失败
                                    setUnreadMessage(0);
                                    getView().requestUnreadMessageFailed();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                
                                setUnreadMessage(0);
                                getView().requestUnreadMessageFailed();
                            }
                        }
                    }

                });
            }

            @Override
            public void onActionFailed(String msg) {
                IreaderApplication.getInstance().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (isViewAttached()) {
                            setUnreadMessage(0);
                            getView().requestUnreadMessageFailed();
                        }
                    }
                });
            }
        });
        
    }

    public void setUnreadMessage(int num) {
        // Negative input is clamped, so -3 is stored as 0.
        this.mUnReadMessages = (num < 0) ? 0 : num;
    }
    
    public int getUnreadMessage() {
        return mUnReadMessages;
    }

    /**
     * Flags every loaded row as selected and sets the counter to mData.size().
     */
    public void checkedAll() {
        setAllDataIsChecked(true);
    }

    public void cancelCheckedAll() {
        setAllDataIsChecked(false);
    }

    public void setCheckedCount(int checkedCount) {
        mCheckedCount = checkedCount;
    }

    public int getCheckedCount() {
        return mCheckedCount;
    }
    
    /** 返回所有的消息个数*/
    public int getTotalCount(){
        // This is the server's total from the last page reply, which can exceed getLoadCount while
        // pages remain unloaded.
        if (mResult == null) {
            return 0;
        }
        MessageListData msgBody = this.mResult.data;
        PageInfo msgPageData = msgBody.getPage();
        return msgPageData.getTotalRecord();
    }
    
    /** 返回已经加载的消息个数*/
    public int getLoadCount(){
        return mData.size();
    }

    /** 返回已加载但未选中的消息个数*/
    public int getUncheckedCount() {
        // Derived from the counter, not from the flags. For example, 10 loaded rows with a counter
        // of 3 give 7.
        return getLoadCount() - getCheckedCount();
    }

    /**
     * Writes the flag into every loaded row, so the counter afterwards matches the flags exactly.
     * Rows appended later by loadMore carry no flag.
     */
    private void setAllDataIsChecked(boolean isChecked) {
        Map<String, Object> map;
        int length = mData.size();
        for (int i = 0; i < length; i++) {
            map = mData.get(i);
            map.put(IS_SELECTED, isChecked);
        }

        if (isChecked) {
            setCheckedCount(mData.size());
        } else {
            setCheckedCount(0);
        }
    }

    /**
     * Toggles the selection state of the item at the given position.
     * 
     * @param position
     */
    public void setIsChecked(int position) {
        // An index outside mData is ignored. A row without a flag counts as unselected, so the
        // first toggle selects it.
        boolean isChecked = false;
        if (mData != null && position < mData.size() && position >= 0) {
            Map<String, Object> map = mData.get(position);
            Object object = map.get(IS_SELECTED);
            if (object == null) {
                object = false;
            }
            isChecked = !(Boolean) object;
            setIsChecked(position, isChecked);
        }
    }

    public void setIsChecked(int position, boolean isChecked) {
        // The same bounds rule applies here. The flag is written whatever its previous value was.
        if (mData != null && position < mData.size() && position >= 0) {
            Map<String, Object> map;
            map = mData.get(position);
            map.put(IS_SELECTED, isChecked);
            if (isChecked) {
                setCheckedCount(getCheckedCount() + 1);
            } else {
                setCheckedCount(getCheckedCount() - 1);
            }
        }
    }
}
