/*
 * Shows the batch download queue, filtered by the reqType argument; 0 lists every type. The
 * fragment registers as download observer and queue observer once the activity exists and removes
 * both in onDestroy. Every event from either one posts refresh() to the UI thread. refresh()
 * rebuilds mTasks from the manager's task list and notifies the adapter. Row buttons and the clear
 * button only call the manager; the list changes when the events that follow come back.
 */
package com.torbedor.iReader.batch.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.core.download.logic.BatchDownloaderManager;
import com.torbedor.iReader.core.download.logic.DownloadTask;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.voice.down.DownloadStatus;

import java.util.ArrayList;
import java.util.List;

/**
 * 批量下载队列页: 列出未完成的下载任务，可删除单个任务或清空列表。参数 reqType。
 */
public class DownloadFragment extends BaseFragment {

    /**
     * The adapter gets this same list, so refresh() must fill it in place rather than replace it.
     */
    private final List<DownloadTask> mTasks = new ArrayList<>();
    private TaskAdapter mAdapter;
    /**
     * 0, when no arguments were given, means no filter: refresh() then lists tasks of every
     * request type.
     */
    private int mReqType;

    @Override
    protected boolean isUseToolbar() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mReqType = getArguments().getInt("reqType");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        ListView listView = new ListView(inflater.getContext());
        mAdapter = new TaskAdapter(inflater.getContext());
        listView.setAdapter(mAdapter);
        // Height 0 with weight 1 lets the list fill the space above the clear button.
        root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        Button clear = new Button(inflater.getContext());
        clear.setText(R.string.clear_list);
        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the manager's queue is cleared here; the rows change when the manager's
                // clear events trigger a refresh.
                BatchDownloaderManager.instance().clearAllTask();
            }
        });
        root.addView(clear, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (mToolbar != null) {
            mToolbar.setTitle(getString(R.string.batch_download_title));
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Added after the views exist, so the first refresh and any early event have an adapter to
        // notify.
        BatchDownloaderManager.instance().addDownloadObserver(mDownloadCallback);
        BatchDownloaderManager.instance().addTaskEnqueuObserver(mOperationListener);
        refresh();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removed here so the singleton manager does not keep calling into, and holding, a
        // destroyed fragment.
        BatchDownloaderManager.instance().removeDownloadObserver(mDownloadCallback);
        BatchDownloaderManager.instance().removeTaskEnqueuObserver(mOperationListener);
    }

    /**
     * 重新读取队列（只列出本页请求类型的任务），在主线程调用
     */
    private void refresh() {
        // The list is rebuilt from scratch each time, so a cleared or finished task that the
        // manager no longer reports leaves the list; must run on the UI thread, as the adapter
        // reads this list.
        mTasks.clear();
        for (DownloadTask task : BatchDownloaderManager.instance().getTaskList()) {
            if (mReqType == 0 || task.mReqType == mReqType) {
                mTasks.add(task);
            }
        }
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Events can arrive off the main thread, so the refresh is posted to the UI thread; with no
     * activity, it is dropped.
     */
    private void postRefresh() {
        if (getActivity() == null) return;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Checked again, since the fragment may have lost its activity between the post
                // and the run.
                if (getActivity() != null) {
                    refresh();
                }
            }
        });
    }

    /**
     * Every download event, including each progress step, leads to a full list refresh.
     */
    private PluginRely.OnDownloadStateChangedListener mDownloadCallback = new PluginRely.OnDownloadStateChangedListener() {
        @Override
        public void onLoadTasker(int bookId, int chapterId) {
            postRefresh();
        }

        @Override
        public void onStart(int bookId, int chapterId) {
            postRefresh();
        }

        @Override
        public void onProgressChanged(int bookId, int chapterId, int percent) {
            postRefresh();
        }

        @Override
        public void onWait(int bookId, int chapterId) {
            postRefresh();
        }

        @Override
        public void onCompleted(int bookId, int chapterId) {
            postRefresh();
        }

        @Override
        public void onCancelFee(int bookId, int chapterId) {
            postRefresh();
        }

        @Override
        public void onError(int bookId, int chapterId, Exception e) {
            postRefresh();
        }

        @Override
        public void onStop(int bookId, int chapterId) {
            postRefresh();
        }
    };

    /**
     * Queue changes also refresh the list; an already-existing task changes nothing, so that case
     * does nothing.
     */
    private BatchDownloaderManager.ITaskOperationListener mOperationListener = new BatchDownloaderManager.ITaskOperationListener() {
        @Override
        public void onTaskEnqueued(List<DownloadTask> list) {
            postRefresh();
        }

        @Override
        public void onTaskAlreadyExist(List<DownloadTask> existList) {
        }

        @Override
        public void onTaskCleared(int bookId, int chapterId) {
            postRefresh();
        }

        @Override
        public void onAllTaskCleared(ArrayList<DownloadTask> currTaskList) {
            postRefresh();
        }
    };

    /**
     * Each row holds the three cells added in addCells, and bindRow reads them back by index.
     */
    private class TaskAdapter extends RowListAdapter<DownloadTask> {

        TaskAdapter(Context context) {
            super(context, mTasks);
        }

        @Override
        protected void addCells(LinearLayout row) {
            // Child order is fixed: 0 is the name (it takes the spare width), 1 is the state and 2
            // is the delete button; bindRow relies on it.
            row.addView(new TextView(row.getContext()), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            row.addView(new TextView(row.getContext()));
            Button delete = new Button(row.getContext());
            delete.setText(R.string.delete);
            // A focusable button inside a ListView row would take focus from the row and block its
            // item clicks.
            delete.setFocusable(false);
            row.addView(delete);
        }

        @Override
        protected void bindRow(LinearLayout row, final DownloadTask task) {
            TextView name = (TextView) row.getChildAt(0);
            TextView state = (TextView) row.getChildAt(1);
            Button delete = (Button) row.getChildAt(2);
            name.setText(task.mBookName + " " + task.mChapterName);
            // Any status other than downloading, failed or finished, such as waiting, shows as
            // waiting; the downloading text adds the percent, e.g. "… 42%".
            switch (task.mStatus) {
                case DownloadStatus.DOWNLOADING:
                    state.setText(getString(R.string.batch_status_downloading) + " " + task.mPercent + "%");
                    break;
                case DownloadStatus.FAILED:
                    state.setText(R.string.batch_status_failed);
                    break;
                case DownloadStatus.FINISH:
                    state.setText(R.string.batch_status_finish);
                    break;
                default:
                    state.setText(R.string.batch_status_waiting);
                    break;
            }
            // Set on every bind, so a reused row deletes the task it now shows, not the one it was
            // first built for.
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BatchDownloaderManager.instance().clearTask(task.mBookId, task.mChapterId);
                }
            });
        }
    }
}
