/*
 * Drives a chapter-selection screen for batch buying and downloading. onCreate reads the book id,
 * name, request type and load options from the fragment arguments, fills gaps from a "url"
 * argument's query, builds a Processor from the request type and book id, and registers broadcast
 * receivers. onActivityCreated attaches to the shared BatchDownloaderManager, then either restores
 * the chapter list from saved state or loads it through the Processor. The loaded list is wrapped
 * in a DownloadDataManager that the view and the selection getters read. Download and task-queue
 * callbacks post their view updates with runOnUiThread and check isViewAttached again inside,
 * since the view may detach before the runnable runs.
 */
package com.torbedor.iReader.batch.presenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.batch.BatchEventHelper;
import com.torbedor.iReader.batch.model.DownloadData;
import com.torbedor.iReader.batch.model.DownloadDataManager;
import com.torbedor.iReader.batch.model.VoiceAlbumInfo;
import com.torbedor.iReader.batch.ui.DownloadFragment;
import com.torbedor.iReader.batch.ui.SelectionsFragment;
import com.torbedor.iReader.core.download.logic.BatchDownloaderManager;
import com.torbedor.iReader.core.download.logic.DownloadTask;
import com.torbedor.iReader.core.download.logic.ProcesserFactory;
import com.torbedor.iReader.core.download.logic.Processor;
import com.torbedor.iReader.exception.JSONCodeException;
import com.torbedor.iReader.idea.ActionManager;
import com.torbedor.iReader.idea.ActionObservable;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.STR;
import com.torbedor.iReader.ui.presenter.FragmentPresenter;
import com.torbedor.iReader.voice.base.VoiceActionCallback;
import com.torbedor.iReader.voice.down.DownloadStatus;
import com.torbedor.iReader.voice.entity.ChapterBean;
import com.torbedor.net.HttpChannel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * T is the chapter element type; the restored list and the buy loop treat elements as T, while
 * freshly loaded lists are handled as ChapterBean.
 */
public class SelectionsPresenter<T extends DownloadData> extends FragmentPresenter<SelectionsFragment> implements Serializable {

    public static final String TAG = SelectionsPresenter.class.getSimpleName();
    /**
     * Decides which Processor the factory builds, and loadData only starts a load when it is 26 or
     * 27.
     */
    private int mReqType;
    /**
     * Starts empty and is set from the book-info response; it is saved across recreation and
     * passed to every insertBookShelf call.
     */
    private String mAuthor = "";
    /**
     * Null until onActivityCreated, so loadData and the observers must not run before that point.
     */
    private BatchDownloaderManager mDownloadManager;
    /**
     * Null until a chapter list is loaded or restored, and replaced as a whole on each load; every
     * public getter here falls back to zero when it is null.
     */
    private DownloadDataManager mDataManager;
    /**
     * Built once in onCreate; each use checks it for null first.
     */
    private Processor mProcessor;
    private String mBookName;
    public int mChapterId;

    private int mStartCpId;
    private int mEndCpId;
    private int mBookId;
    private int mLoadType;
    /**
     * When non-empty, loadData builds the chapter list from this string instead of requesting the
     * list by book.
     */
    private String mProgramList;
    private int mTotalCount;
    /**
     * Kept as a string and parsed only when a program list is loaded.
     */
    private String mChannelTotalCount;

    public SelectionsPresenter(SelectionsFragment view) {
        super(view);
    }

    public int getBookId() {
        return mBookId;
    }

    public String getBookName() {
        return mBookName;
    }

    public int getReqType() {
        return mReqType;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // An explicit argument always wins; a query parameter of the url argument only fills a
        // value still at 0 or empty. For example, arguments with reqType 0 and a url whose query
        // has reqType=27 end with mReqType 27.
        if (getView() != null && getView().getArguments() != null) {
            mBookName = getView().getArguments().getString("name");
            mReqType = getView().getArguments().getInt("reqType");
            mLoadType = getView().getArguments().getInt("type");
            mProgramList = getView().getArguments().getString("programList");
            mTotalCount = getView().getArguments().getInt("totalCount");
            mChannelTotalCount = getView().getArguments().getString("realCounts");
            mBookId = getView().getArguments().getInt("id");
            String url = getView().getArguments().getString("url");
            if (!TextUtils.isEmpty(url)) {
                Uri uri = Uri.parse(url);
                if (mReqType == 0) {
                    String reqType = uri.getQueryParameter("reqType");
                    if (!TextUtils.isEmpty(reqType)) {
                        // A non-numeric query value makes Integer.parseInt throw
                        // NumberFormatException out of onCreate.
                        mReqType = Integer.parseInt(reqType);
                    }
                }
                if (mBookId == 0) {
                    String bookId = uri.getQueryParameter("id");
                    if (!TextUtils.isEmpty(bookId)) {
                        mBookId = Integer.parseInt(bookId);
                    }
                }
                if (mLoadType == 0) {
                    String loadType = uri.getQueryParameter("type");
                    if (!TextUtils.isEmpty(loadType)) {
                        mLoadType = Integer.parseInt(loadType);
                    }
                }
                if (mTotalCount == 0) {
                    String totalCount = uri.getQueryParameter("totalCount");
                    if (!TextUtils.isEmpty(totalCount)) {
                        mTotalCount = Integer.parseInt(totalCount);
                    }
                }
                if (TextUtils.isEmpty(mBookName)) {
                    mBookName = uri.getQueryParameter("name");
                }

                if (TextUtils.isEmpty(mProgramList)) {
                    mProgramList = uri.getQueryParameter("programList");
                }

                if (TextUtils.isEmpty(mChannelTotalCount)) {
                    mChannelTotalCount = uri.getQueryParameter("realCounts");
                }
            }
        }
        // Runs after the url fallbacks so the factory sees the final request type and book id.
        mProcessor = ProcesserFactory.createProcesser(mReqType, mBookId);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action_batch_download_check");
        intentFilter.addAction("action_batch_download_query_asset");
        intentFilter.addAction("action_batch_download_add_bookshelf");
        intentFilter.addAction("action_cartoon_check");
        // Check, asset-query and bookshelf actions arrive through ActionManager, while login
        // arrives as an activity broadcast; onDestroy unregisters both.
        ActionManager.registerBroadcastReceiver(mActionReceiver, intentFilter);
        if (getView() != null && getView().getActivity() != null) {
            getView().getActivity().registerReceiver(mReceiver, new IntentFilter("action_login"));
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Observers are added here and removed in onDestroy on the same singleton.
        mDownloadManager = BatchDownloaderManager.instance();
        mDownloadManager.addDownloadObserver(mDownloadCallback);
        mDownloadManager.addTaskEnqueuObserver(mOperationListener);
        // Restore path: the chapter list and the selection counters come back from the bundle
        // without any network call. A missing or empty list shows the same loading state that the
        // failure paths of the load use.
        if (savedInstanceState != null) {
            List<T> chapterList = (List<T>) savedInstanceState.getSerializable("data");
            mDataManager = new DownloadDataManager(chapterList);
            if (isViewAttached()) {
                if (chapterList != null && !chapterList.isEmpty()) {
                    getView().updateDataSet(chapterList);
                    getView().notifyDataSetChanged();
                } else {
                    getView().showLoadingView(false, true);
                }
            }
            mDataManager.setSelectCount(savedInstanceState.getInt("SelectCount"));
            mDataManager.setNeedBuyCount(savedInstanceState.getInt("NeedBuyCount"));
            mDataManager.setSelectStorageSpace(savedInstanceState.getLong("SelectStorageSpace"));
            mAuthor = savedInstanceState.getString("author");
        } else {
            // Fresh start: fetch the chapter list.
            loadData();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // A null bundle skips everything, including the super call.
        if (outState != null) {
            super.onSaveInstanceState(outState);
            outState.putString("author", mAuthor);
            if (mDataManager != null) {
                if (mDataManager.getChapterList() != null) {
                    // Stored as a Serializable, so the list must be serializable at runtime.
                    outState.putSerializable("data", (ArrayList) mDataManager.getChapterList());
                }
                outState.putInt("SelectCount", mDataManager.getSelectCount());
                outState.putInt("NeedBuyCount", mDataManager.getNeedBuyCount());
                outState.putLong("SelectStorageSpace", mDataManager.getSelectStorageSpace());
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The Processor follows the screen's lifecycle: resumed here, paused in onPause.
        if (mProcessor != null) {
            mProcessor.resume();
        }
        if (mDataManager != null) {
            // Statuses are refreshed for downloads that may have finished while the screen was
            // away; the asset query then runs on every resume.
            mDataManager.updateDownloadStatusOnResume();
            getView().notifyDataSetChanged();
        }
        queryAssetsList();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mProcessor != null) {
            mProcessor.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (getView() != null && getView().getActivity() != null) {
            getView().getActivity().unregisterReceiver(mReceiver);
        }
        ActionManager.unregisterBroadcastReceiver(mActionReceiver);
        mDownloadManager.removeDownloadObserver(mDownloadCallback);
        mDownloadManager.removeTaskEnqueuObserver(mOperationListener);
    }

    public void loadData() {
        // The loading view is shown first, but only request types 26 and 27 start a load below.
        getView().showLoadingView(true, false);
        switch (mReqType) {
            case 26:
            case 27:

                // Both branches use cache-else-network and report to mChapterListener. The
                // program-list branch passes the channel count, for example "120" becomes 120,
                // while a null or empty count becomes -1.
                if (!STR.isEmptyNull(mProgramList)) {
                    if (mProcessor != null) {
                        mProcessor.loadChapterListFromJson(HttpChannel.CacheMode.CACHE_ELSE_NET.getRequstType(),
                                STR.isEmptyNull(mChannelTotalCount) ? -1 : Integer.parseInt(mChannelTotalCount), mProgramList, mChapterListener);
                    }
                } else {
                    if (mProcessor != null) {
                        mProcessor.loadChapterList(HttpChannel.CacheMode.CACHE_ELSE_NET.getRequstType(), mChapterListener);
                    }
                }

                // The bubble shows the download manager's count of unfinished tasks, set when the
                // load starts rather than when it ends.
                int none = mDownloadManager.getNoneFinishTaskCount();
                getView().updateBubbleCount(none);
                break;
            default:
                break;
        }
    }

    /**
     * The returned Integer list goes to mDataManager.updateAsset. If no data is loaded yet, the
     * result is dropped, which is why the chapter listener calls this again once the list arrives,
     * covering an onResume call made before loading ended.
     */
    private void queryAssetsList() {
        if (mProcessor != null) {
            mProcessor.queryAsset(new VoiceActionCallback<List<Integer>>() {
                @Override
                public void onActionCancel(List<Integer> data) {
                    if (!isViewAttached()) return;
                }

                @Override
                public void onActionSuccess(List<Integer> data) {
                    if (isViewAttached()) {
                        if (mDataManager != null) {
                            mDataManager.updateAsset(data);
                            getView().notifyDataSetChanged();
                        }
                    }
                }

                @Override
                public void onActionFailed(List<Integer> data) {
                    if (isViewAttached()) {
                        LOG.E(TAG, "onActionFailed ");
                    }
                }
            });
        }
    }

    public String getTitle() {
        return getView().getActivity().getString(R.string.selections_title);
    }

    /**
     * Public entry point used by the view for the buy-and-download action.
     */
    public void clickBuyAndDownload() {
        doVoiceBuyAndDownload();
    }

    /**
     * 有声类批量购买下载
     */
    private void doVoiceBuyAndDownload() {
        // Nothing happens until a chapter list is loaded or restored.
        if (mDataManager == null) return;
        List<T> chapterList = mDataManager.getChapterList();
        if (chapterList == null) return;
        BatchEventHelper.downloadClick(mReqType, mBookId);
        // First pass: every checked chapter (status 1) that is not an asset is collected for
        // purchase. Checked chapters that are assets and are ChapterBeans get canDownload forced
        // to true.
        ArrayList<Integer> toBuyIdList = new ArrayList<>();
        for (T chapterBean : chapterList) {
            if (chapterBean.getCheckedStatus() == 1) {
                if (!chapterBean.isAsset()) {
                    toBuyIdList.add(chapterBean.getChapterId());
                } else if (chapterBean instanceof ChapterBean) {
                    // 如果已经购买，强制改为可下载状态
                    ((ChapterBean) chapterBean).canDownload = true;
                }
            }
        }
        // If anything needs buying, the whole list goes to the fee flow and nothing is enqueued
        // here. Otherwise every checked chapter becomes a batch task. Example: checked A (owned)
        // and B (not owned) gives toBuy [B] and the fee flow; checked A alone gives one task for
        // A. With a null Processor, the download branch runs even when toBuy is non-empty.
        if (!toBuyIdList.isEmpty() && mProcessor != null) {
            mDownloadManager.multiFeeWithCheckNetwork(mProcessor, toBuyIdList, mDataManager.getChapterList());
        } else {
            List<DownloadTask> dataList = new ArrayList<>();
            for (T chapterBean : chapterList) {
                if (chapterBean.getCheckedStatus() == 1) {
                    // Chapters marked status 2 by the chapter listener are not 1, so
                    // already-downloaded chapters never become tasks here.
                    DownloadTask task = new DownloadTask(mBookId, mBookName, chapterBean.getChapterId(), chapterBean.getChapterName(), mReqType);
                    task.isBatchTask = true;
                    dataList.add(task);
                }
            }
            // The "task added" toast appears only when Device reports network type 3.
            if (Device.getNetType() == 3) {
                PluginRely.showToast(R.string.response_download_task_added);
            }
            mDownloadManager.startDownloadListWithCheckNetwork(dataList);
            if (mProcessor != null) {
                // The book goes on the shelf after the tasks are enqueued, with mAuthor still
                // empty if book info has not arrived yet.
                mProcessor.insertBookShelf(mBookId, mBookName, mReqType, mAuthor);
            }
        }
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only a login broadcast with isLogin true triggers a fresh asset query.
            if (intent != null && intent.getAction().equals("action_login")) {
                boolean isLogin = intent.getBooleanExtra("isLogin", false);
                if (isLogin) {
                    queryAssetsList();
                }
            }
        }
    };

    private ActionObservable.ActionReceiver mActionReceiver = new ActionObservable.ActionReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Check actions have the data manager recompute its selection and then redraw the
            // bottom bar.
            switch (intent.getAction()) {
                case "action_batch_download_check":
                case "action_cartoon_check":
                    if (mDataManager != null) {
                        mDataManager.check();
                    }
                    if (isViewAttached()) {
                        getView().refreshBottom();
                    }
                    break;
                case "action_batch_download_query_asset":
                    queryAssetsList();
                    break;
                // The shelf insert uses the author known at the time of the broadcast.
                case "action_batch_download_add_bookshelf":
                    if (mProcessor != null) {
                        mProcessor.insertBookShelf(mBookId, mBookName, mReqType, mAuthor);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private PluginRely.OnChapterLoadListener mChapterListener = new PluginRely.OnChapterLoadListener() {

        @Override
        public void onFinish(int downloadType, int reqType, String json, List beanList) {
            if (isViewAttached()) {
                if (beanList != null) {
                    List<ChapterBean> chapterList = beanList;
                    for (ChapterBean chapterBean : chapterList) {
                        chapterBean.mBookName = mBookName;
                        boolean isDownLoad = BatchDownloaderManager.instance().isDownloaded(chapterBean.mBookId, chapterBean.mChapterId, chapterBean.mType);
                        if (isDownLoad) {
                            chapterBean.mStatus = DownloadStatus.FINISH;
                            chapterBean.mCheckStatus = 2;
                        }
                    }
                    // Replaces any previous data manager before the view gets the same list.
                    mDataManager = new DownloadDataManager(beanList);
                    getView().updateDataSet(beanList);
                    getView().showLoadingView(false, false);
                    // Asset flags can only be applied now that mDataManager exists.
                    queryAssetsList();

                    if (chapterList.size() > 0) {
                        if (mProcessor != null) {
                            // Book info is requested with the first chapter's id; its only use
                            // here is filling mAuthor.
                            mProcessor.loadBookInfo(chapterList.get(0).mChapterId, mBookInfoListener);
                        }
                    }
                } else {
                    // A null list is treated like an error and shows the failure state.
                    getView().showLoadingView(false, true);
                }
            }
        }

        @Override
        public void onError(Exception e) {
            if (isViewAttached()) {
                getView().showLoadingView(false, true);
            }
        }

    };

    private PluginRely.OnLoadBookInfoListener mBookInfoListener = new PluginRely.OnLoadBookInfoListener() {

        @Override
        public void onFinish(int downloadType, int reqType, String json) {
            // Parse errors are swallowed, leaving mAuthor at its previous value, which is empty at
            // first.
            try {
                VoiceAlbumInfo voiceAlbumInfo = PluginRely.jsonToObject(json, VoiceAlbumInfo.class);
                mAuthor = voiceAlbumInfo.mAuthor;
            } catch (JSONCodeException e) {
                // ignore
            } catch (JSONException e) {
                // ignore
            }
        }

        @Override
        public void onError(Exception e) {

        }
    };

    @Override
    public boolean handleMessage(Message msg) {
        // No message is handled here, so every message falls through to the superclass.
        boolean success = false;
        switch (msg.what) {
            default:
                break;
        }
        return success ? success : super.handleMessage(msg);
    }

    private PluginRely.OnDownloadStateChangedListener mDownloadCallback = new PluginRely.OnDownloadStateChangedListener() {

        // Most state changes only refresh the bubble count. onCompleted also updates the row, and
        // onCancelFee alone filters by mBookId.
        @Override
        public void onLoadTasker(int bookId, int chapterId) {
            updateBubbleCount();
        }

        @Override
        public void onStart(int bookId, int chapterId) {
            updateBubbleCount();
        }

        @Override
        public void onProgressChanged(int bookId, int chapterId, int percent) {
            updateBubbleCount();
        }

        @Override
        public void onWait(int bookId, int chapterId) {
            updateBubbleCount();
        }

        @Override
        public void onCompleted(final int bookId, final int chapterId) {
            updateBubbleCount();
            if (isViewAttached()) {
                getView().getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (isViewAttached()) {
                            if (mDataManager != null) {
                                // The data manager takes the book id as a string.
                                mDataManager.updateDownloadStatus(String.valueOf(bookId), chapterId);
                                getView().notifyDataSetChanged();
                            }
                        }
                    }
                });
            }

        }

        @Override
        public void onCancelFee(int bookId, int chapterId) {
            if (bookId == mBookId) {
                updateBubbleCount();
            }
        }

        @Override
        public void onError(int bookId, int chapterId, Exception e) {
            updateBubbleCount();
        }

        @Override
        public void onStop(int bookId, int chapterId) {
            updateBubbleCount();
        }

    };

    private BatchDownloaderManager.ITaskOperationListener mOperationListener = new BatchDownloaderManager.ITaskOperationListener() {
        @Override
        public void onTaskEnqueued(final List<DownloadTask> list) {
            if (isViewAttached()) {
                getView().getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isViewAttached()) {
                            if (mDataManager != null) {
                                mDataManager.updateSelectionStatus(list, true);
                                getView().notifyDataSetChanged();
                            }
                        }
                    }
                });

            }
        }

        @Override
        public void onTaskAlreadyExist(List<DownloadTask> existList) {
            if (isViewAttached()) {
                getView().getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isViewAttached()) {
                            getView().onTaskAlreadyExist();
                        }
                    }
                });
            }
        }

        @Override
        public void onTaskCleared(final int bookId, final int chapterId) {
            if (isViewAttached()) {
                getView().getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isViewAttached()) {
                            if (mDataManager != null) {
                                mDataManager.updateSelectionStatus(bookId, chapterId);
                                getView().notifyDataSetChanged();
                            }
                            getView().updateBubbleCount(mDownloadManager.getNoneFinishTaskCount());
                        }
                    }
                });

            }

        }

        @Override
        public void onAllTaskCleared(final ArrayList<DownloadTask> currTaskList) {
            if (isViewAttached()) {
                getView().getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isViewAttached()) {
                            if (mDataManager != null) {
                                mDataManager.updateSelectionStatus(currTaskList, false);
                                getView().notifyDataSetChanged();
                            }
                            // After clearing all tasks the bubble is set straight to 0 without
                            // asking the manager.
                            getView().updateBubbleCount(0);
                        }
                    }
                });
            }
        }
    };

    /**
     * Shared by the download callbacks; the count is read on the UI thread when the runnable runs,
     * not when the event fired.
     */
    private void updateBubbleCount() {
        if (isViewAttached()) {
            getView().getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isViewAttached()) {
                        getView().updateBubbleCount(mDownloadManager.getNoneFinishTaskCount());
                    }
                }
            });
        }
    }

    /**
     * The download page receives only the request type, not the book id.
     */
    public void jumpDownloadFragment() {
        if (isViewAttached()) {
            BatchEventHelper.downloadingClick(mReqType, mBookId);
            DownloadFragment fragment = new DownloadFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("reqType", mReqType);
            fragment.setArguments(bundle);
            getView().getCoverFragmentManager().startFragment(fragment);

        }
    }

    /**
     * The data manager applies the bulk check for the given voice status, then the view is given
     * the updated list and redraws the current tab.
     */
    public void checkAll(int voiceStatus, boolean checked) {
        if (mDataManager != null) {
            mDataManager.checkAll(voiceStatus, checked);
            getView().updateSelectionStatus(mDataManager.getChapterList());
            getView().refreshCurrTab();
        }
    }

    /**
     * Returns 0 until data is loaded.
     */
    public int getCheckedStatus(int voiceStatus) {
        return mDataManager != null ? mDataManager.getCheckedStatus(voiceStatus) : 0;
    }

    public int getSelectionCount() {
        return mDataManager != null ? mDataManager.mSelectCount : 0;
    }

    public int getBuyCount() {
        return mDataManager != null ? mDataManager.getNeedBuyCount() : 0;
    }

    /**
     * Falls back to a two-element zero array so callers can index both slots without checking.
     */
    public int[] getHotFixSelectCount() {
        return mDataManager != null ? mDataManager.getHotFixSelectCount() : new int[]{0, 0};
    }

    /**
     * Reads the hot-fix storage figure, not the plain selected-storage value that
     * onSaveInstanceState stores.
     */
    public long getSelectionStorage() {
        return mDataManager != null ? mDataManager.getHotFixSelectStorageSpace() : 0;
    }
}
