/*
 * Abstract base for one message-list tab; subclasses supply the type key, numeric type, adapter
 * and page name. The constructor creates a MessageBasePresenter that holds the row maps (mData)
 * and the unread and checked counts. The presenter reports results through the block of names near
 * the end, which forward to the handlers above. Those handlers update the adapter, footer state,
 * refresh spinner, progress dialog and toasts, and report counts and unread state to the
 * listeners. A refresh requested before the presenter's view is attached is kept in
 * pendingRunnable and runs in onViewCreated. Edit mode swaps the load-more footer for a check
 * listener.
 */
package com.torbedor.iReader.ui.fragment;

import android.os.Bundle;
import android.support.extend.swipeRefreshLayout.MultiSwipeRefreshLayout;
import android.support.v4.util.ArrayMap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.account.AccountLoginHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.exception.JSONCodeException;
import com.torbedor.iReader.message.adapter.MessageAdapter;
import com.torbedor.iReader.message.data.ApiResult;
import com.torbedor.iReader.message.data.MessageListData;
import com.torbedor.iReader.theme.loader.ThemeManager;
import com.torbedor.iReader.thirdplatform.push.ShortcutBadger;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.MessageBasePresenter;
import com.torbedor.iReader.ui.view.message.MessageFooterView;
import com.torbedor.iReader.ui.view.widget.dialog.helper.ListDialogHelper;
import com.torbedor.read.iReader.plugin.R;

import java.util.List;
import java.util.Map;

public abstract class MessageBaseFragment extends BaseFragment<MessageBasePresenter> {

    public static final String TYPE_COMMON = "common";
    public static final String TYPE_REMIND = "remind";
    public static final String TYPE_RECOMMEND = "recommend";
    private static final String TAG = "MessageBaseFragment";
    /**
     * Receives true only when there are unread messages and the list has rows; see
     * updateEmptyState.
     */
    private EmptyStateListener stateListener;
    private MultiSwipeRefreshLayout refreshLayout;

    /**
     * Changed only through setEditMode, which compares against it so that repeated calls with the
     * same value do nothing.
     */
    boolean editMode;

    /**
     * Receives checked, unchecked and total counts each time notifyCountChanged runs;
     * setCountListener assigns it.
     */
    public CountListener countListener;

    public SelectListener selectListener;
    private RelativeLayout rootLayout;
    protected ListView listView;
    private View rootView;


    LinearLayout emptyView;
    MessageAdapter adapter;
    MessageFooterView footerView;

    /**
     * Holds at most one deferred refresh; refresh overwrites it, and onViewCreated runs it once
     * and then clears it.
     */
    private Runnable pendingRunnable;

    public void setStateListener(EmptyStateListener listener) {
        stateListener = listener;
    }

    /**
     * The presenter exists from construction on, so mPresenter calls never depend on the view
     * having been created.
     */
    public MessageBaseFragment() {
        setPresenter(new MessageBasePresenter(this));
    }

    public abstract String getTypeKey();

    public abstract int getMessageType();

    protected abstract MessageAdapter createAdapter();

    public abstract String getPageName();

    /**
     * The presenter's list is the adapter's data, so this is the number of rows shown, excluding
     * the footer.
     */
    public int getItemCount() {
        return mPresenter.mData.size();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are built only on the first call; later calls return the same rootView, so the
        // view fields stay bound to it.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_msg_list_common, container, false);
            rootLayout = (RelativeLayout) rootView.findViewById(R.id.message_root);
            listView = (ListView) rootView.findViewById(R.id.list_view);
            refreshLayout = (MultiSwipeRefreshLayout) rootView.findViewById(R.id.pull_to_refresh);
            refreshLayout.setColorSchemeResources(R.color.color_common_text_accent);
            emptyView = (LinearLayout) rootView.findViewById(R.id.empty_view);
            // Both the list and the empty view are swipeable, so pull-to-refresh works whichever
            // of them is on screen.
            refreshLayout.setSwipeableChildren(listView);
            refreshLayout.setSwipeableChildren(emptyView);

            footerView = new MessageFooterView(getActivity());
            // Footer states used in this class: 2 after a page reports no next page, 3 after a
            // failed load, and 0 otherwise.
            footerView.setState(0);

            listView.addFooterView(footerView);

            // This replaces the resource scheme set just above with the theme color;
            // onThemeChanged reapplies it.
            refreshLayout.setColorSchemeColors(ThemeManager.getInstance().getColor(R.color.theme_color_font));

            listView.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);

            adapter = createAdapter();
            listView.setAdapter(adapter);

            setupListeners();
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (pendingRunnable != null) {
            pendingRunnable.run();
            pendingRunnable = null;
        }
    }

    @Override
    public void onThemeChanged(boolean currentMode) {
        super.onThemeChanged(currentMode);
        refreshLayout.setColorSchemeColors(ThemeManager.getInstance().getColor(R.color.theme_color_font));
    }

    /**
     * 列表项长按删除
     */
    public void showDeleteDialog(AdapterView<?> parent, View v, final int position, long id) {
        //投递打点
        ArrayMap<String, String> type = new ArrayMap<>();
        // The analytics event carries the numeric message type as a string.
        type.put("type", "" + getMessageType());
        BEvent.event("news_neDel", type);

        // Key 0 is the delete entry and key 1 is cancel; DeleteDialogCallback receives the tapped
        // row position.
        final Map<Integer, String> items = new ArrayMap<>();
        items.put(0, APP.getString(R.string.message_delete));
        items.put(1, APP.getString(R.string.message_cancel));
        // Stored in the inherited mListDialogHelper field.
        mListDialogHelper = new ListDialogHelper(v.getContext(), items);

        DeleteDialogCallback listener = new DeleteDialogCallback(this, position);
        mListDialogHelper.buildDialogSys(getActivity(), listener).show();
    }

    /**
     * 刷新消息
     */
    public void refresh() {
        // If the presenter's view is not attached yet, the refresh waits for onViewCreated; a
        // second early call replaces the first, so only one refresh runs.
        if (mPresenter.isViewAttached()) {
            mPresenter.refresh();
        } else {
            pendingRunnable = new PendingRefreshRunnable(this);
        }
    }

    public void loadData() {
        mPresenter.autoRefresh();
    }

    /**
     * Hook with no behavior here.
     */
    public void onDataEmpty() {

    }

    public void onClearSuccess(String type, Object data) {
        APP.hideProgressDialog();
        // The data is cleared only when the adapter has rows, but the unread count is zeroed and
        // the layout updated in every case.
        if (adapter.getCount() > 0) {
            mPresenter.mData.clear();
        }
        adapter.notifyDataSetChanged();
        mPresenter.setUnreadMessage(0);
        postLayoutUpdate();
    }


    public void onItemDeleted(int position, int code) {
        APP.hideProgressDialog();
        final int size = mPresenter.mData.size();
        // Out-of-range positions are ignored. Removing an unread row (is_read 0) lowers the unread
        // count by one, for example 3 to 2; the map must hold an Integer under "is_read".
        if (mPresenter.mData != null && size > 0 && position < size) {
            final Map map = mPresenter.mData.remove(position);
            adapter.notifyDataSetChanged();
            final int readFlag = (Integer) map.get("is_read");
            if (readFlag == 0) {
                final int count = mPresenter.getUnreadMessage() - 1;
                mPresenter.setUnreadMessage(count);
            }
            postLayoutUpdate();
        }
    }

    public void markItemRead(int position, int isRead) {
        // Only a change from unread to read (0 to 1) lowers the unread count and re-evaluates
        // empty state. The new flag is still written and the badge for this type reset to 0 for
        // any in-range position.
        if (mPresenter.mData != null && position < mPresenter.mData.size() && position >= 0) {
            final Map map = mPresenter.mData.get(position);
            final int oldReadFlag = (Integer) map.get("is_read");
            if (oldReadFlag == 0 && isRead == 1) {
                final int count = mPresenter.getUnreadMessage() - 1;
                mPresenter.setUnreadMessage(count);
                updateEmptyState();
            }
            map.put("is_read", isRead);
            // The adapter refresh is posted to the list's queue rather than run inline.
            listView.post(new PostRefreshRunnable(this));
            ShortcutBadger.getInstance().saveMsgNum(0, getTypeKey());
        }
    }

    public void onDeleteFailed(int position, int errCode) {
        APP.hideProgressDialog();
        APP.showToast(APP.getString(R.string.message_delete_fail));
        postLayoutUpdate();
    }

    public void onRefreshCompleteForType(ApiResult<MessageListData> result, final List<Map<String, Object>> entryList, String type) {
        onRefreshComplete(result, entryList);
        // Only a refresh tagged by a delete reports counts, hides the progress dialog and shows
        // the delete success toast.
        if ("refresh_type_by_delete".equals(type)) {
            notifyCountChanged();
            APP.hideProgressDialog();
            APP.showToast(APP.getString(R.string.message_checked_delete_success));
        }
    }

    public void onRefreshComplete(ApiResult<MessageListData> result, final List<Map<String, Object>> entryList) {
        LOG.D(TAG, getClass().getSimpleName() +
                "onRefreshComplete");
        // A hasNext of 0 marks the end of the list in the footer.
        if (result.data.getPage().getHasNext() == 0) {
            footerView.setState(2);
        } else {
            footerView.setState(0);
        }
        adapter.notifyDataSetChanged();
        refreshLayout.setRefreshing(false);
        postLayoutUpdate();
    }

    public void onRefreshFailed(Exception e) {
        LOG.D(TAG, getClass().getSimpleName() +
                "onRefreshFailed");
        refreshLayout.setRefreshing(false);
        postLayoutUpdate();
        // Error code 50000 starts a login with LoginCallback; any other failure only shows a
        // toast. The spinner is stopped first in both cases.
        if (e instanceof JSONCodeException && ((JSONCodeException) e).mCode == 50000) {
            AccountLoginHelper.login(getActivity(), new LoginCallback(this));
        } else {
            APP.showToast(APP.getString(R.string.message_refresh_fail));
        }
    }

    public void onBatchDeleteFailed() {
        adapter.notifyDataSetChanged();
        postLayoutUpdate();
        notifyCountChanged();
        APP.hideProgressDialog();
        APP.showToast(APP.getString(R.string.message_checked_delete_fail));
    }

    public void onLoadMoreComplete(ApiResult<MessageListData> result, List<Map<String, Object>> newEntries) {
        LOG.D(TAG, getClass().getSimpleName() +
                "onLoadMoreComlete");
        // An empty page ends the list without notifying the adapter; otherwise the footer follows
        // hasNext and the adapter is refreshed.
        if (newEntries.size() == 0) {
            footerView.setState(2);
        } else {
            if (result.data.getPage().getHasNext() == 0) {
                footerView.setState(2);
            } else {
                footerView.setState(0);
            }
            adapter.notifyDataSetChanged();
        }
    }

    public void onLoadMoreFailed(Exception e) {
        LOG.D(TAG, getClass().getSimpleName() +
                "onLoadMoreFailed");
        APP.showToast(APP.getString(R.string.message_load_fail));
        Log.d(TAG, "加载失败");
        footerView.setState(3);
    }

    public void onMarkAllReadSuccess() {
        APP.hideProgressDialog();
        // After the server accepts the request, every loaded row is marked read locally and the
        // unread count is zeroed to match.
        for (int i = 0; i < mPresenter.mData.size(); i++) {
            final Map<String, Object> map = mPresenter.mData.get(i);
            map.put("is_read", 1);
        }
        adapter.notifyDataSetChanged();
        mPresenter.setUnreadMessage(0);
        updateEmptyState();
    }

    public void onMarkAllReadFailed() {
        APP.hideProgressDialog();
        APP.showToast(APP.getString(R.string.message_has_been_read_fail));
    }

    public void markAllRead() {
        APP.showProgressDialog(APP.getString(R.string.message_has_been_read_process));
        mPresenter.readAllMessage(getTypeKey());
    }

    public void updateEmptyState() {
        // Reports true only when the unread count is above 0 and the adapter has rows; for
        // example, 2 unread with 0 rows reports false.
        if (mPresenter.getUnreadMessage() <= 0 || adapter.isEmpty()) {
            if (stateListener != null) {
                stateListener.onEmptyStateChanged(false);
            }
        } else {
            if (stateListener != null) {
                stateListener.onEmptyStateChanged(true);
            }
        }
    }

    public void onPageShown() {
        updateEmptyState();
    }

    public void onPageHidden() {
        updateEmptyState();
    }

    private void requestDelete() {
        mPresenter.clearMsg(getTypeKey());
    }


    /**
     * The dialog shown here is hidden by onCheckedDeleteFailed or onBatchDeleteFailed on failure.
     * On success, deleteMessages starts a refresh tagged refresh_type_by_delete, and
     * onRefreshCompleteForType hides it.
     */
    public void deleteChecked() {
        APP.showProgressDialog(APP.getString(R.string.message_delete_process));
        mPresenter.deleteCheckedMsg(getTypeKey());
    }

    public void deleteMessages(String contentId) {
        // The type tag lets onRefreshCompleteForType tell this refresh apart from a plain one.
        mPresenter.refresh("refresh_type_by_delete", contentId);
    }

    public void onCheckedDeleteFailed() {
        APP.hideProgressDialog();
        APP.showToast(APP.getString(R.string.message_checked_delete_fail));
    }

    /**
     * Each checked-state change redraws the list and then reports the new counts.
     */
    public void setItemChecked(int pos, boolean checked) {
        mPresenter.setIsChecked(pos, checked);
        adapter.notifyDataSetChanged();
        notifyCountChanged();
    }

    public void checkAll() {
        mPresenter.checkedAll();
        adapter.notifyDataSetChanged();
        notifyCountChanged();
    }

    public void uncheckAll() {
        mPresenter.cancelCheckedAll();
        adapter.notifyDataSetChanged();
        notifyCountChanged();
    }

    public void setEditMode(boolean editMode) {
        if (this.editMode != editMode) {
            this.editMode = editMode;
            adapter.setEditMode(editMode);

            // Pull-to-refresh is off while editing.
            refreshLayout.setEnabled(!editMode);
            if (editMode) {
                adapter.setOnCheckListener(new EditModeCallback(this));
                // Removing the footer hides the load-more row while editing. Leaving edit mode
                // re-adds it and unchecks everything, which also reports counts.
                listView.removeFooterView(footerView);
            } else {
                adapter.setOnCheckListener(null);
                listView.addFooterView(footerView);
                uncheckAll();
            }

            updateEmptyState();
        }
    }

    protected void notifyCountChanged() {
        if (countListener != null) {
            countListener.onCountChanged(mPresenter.getCheckedCount(), mPresenter.getUncheckedCount(), mPresenter.getTotalCount());
        }
    }

    public void setCountListener(CountListener listener) {
        countListener = listener;
    }

    private void postLayoutUpdate() {
        // getView() must be non-null here, so this is meant only while the fragment's view exists.
        getView().post(new LayoutUpdateRunnable(this));
    }

    /**
     * Returns false only when refreshLayout has not been created yet, that is, before the first
     * onCreateView.
     */
    public boolean setRefreshState(boolean isRefresh) {
        boolean handled = true;
        if (refreshLayout != null) {
            if (isRefresh) {
                refreshLayout.setRefreshing(true);
            } else {
                refreshLayout.setRefreshing(false);
            }
        } else {
            handled = false;
        }
        return handled;
    }

    public int getSelectedCount() {
        return mPresenter.getCheckedCount();
    }

    public boolean isEditMode() {
        return editMode;
    }

    public void setSelectListener(SelectListener listener) {
        selectListener = listener;
    }

    /**
     * Called once from onCreateView, after the footer and adapter exist; each listener receives
     * this fragment.
     */
    private void setupListeners() {
        footerView.setOnFooterClickListener(new FooterClickListener(this));
        listView.setOnItemClickListener(new ItemClickListener(this));
        listView.setOnItemLongClickListener(new ItemLongClickListener(this));

        ScrollPauseListener listener = new ScrollPauseListener(this);
        APP.setPauseOnScrollListener(listView, listener);

        refreshLayout.setOnRefreshListener(new RefreshListener(this));
    }

    /* The names MessageBasePresenter calls. */

    public String getMsgType() {
        return getTypeKey();
    }

    public int getTabId() {
        return getMessageType();
    }

    public boolean setRefreshing(boolean isRefresh) {
        return setRefreshState(isRefresh);
    }

    /**
     * This three-argument overload forwards to onRefreshCompleteForType, while the two-argument
     * onRefreshComplete is the plain handler it calls.
     */
    public void onRefreshComplete(ApiResult<MessageListData> result, List<Map<String, Object>> entryList, String type) {
        onRefreshCompleteForType(result, entryList, type);
    }

    /**
     * A failed delete-tagged refresh is handled as a failed batch delete.
     */
    public void onRefreshFailedByDelete() {
        onBatchDeleteFailed();
    }

    public void onLoadMoreComlete(ApiResult<MessageListData> result, List<Map<String, Object>> newEntries) {
        onLoadMoreComplete(result, newEntries);
    }

    public void onMsgStateChanged(int position, int isRead) {
        markItemRead(position, isRead);
    }

    public void onMsgDeleteSuccess(int position, int code) {
        onItemDeleted(position, code);
    }

    public void onMsgDeleteFailed(int position, int errCode) {
        onDeleteFailed(position, errCode);
    }

    public void onClearMsgSuccess(String type, Object data) {
        onClearSuccess(type, data);
    }

    /**
     * Starts the delete-tagged refresh that completes the checked-delete flow.
     */
    public void onDeleteCheckedMsgSuccess(String contentId) {
        deleteMessages(contentId);
    }

    public void onDeleteCheckedMsgFailed() {
        onCheckedDeleteFailed();
    }

    public void onReadALlMessagesSuccess() {
        onMarkAllReadSuccess();
    }

    public void onReadALlMessagesFailed() {
        onMarkAllReadFailed();
    }

    /**
     * Success and failure of the unread request both only re-evaluate the empty state.
     */
    public void requestUnreadMessageSuccess() {
        updateEmptyState();
    }

    public void requestUnreadMessageFailed() {
        updateEmptyState();
    }

    public interface CountListener {
        void onCountChanged(int selected, int unselect, int total);
    }

    public interface SelectListener {
        void onSelect(int position);
    }

    /**
     * hasData is true when unread messages exist and the list has rows.
     */
    public interface EmptyStateListener {
        void onEmptyStateChanged(boolean hasData);
    }
}
