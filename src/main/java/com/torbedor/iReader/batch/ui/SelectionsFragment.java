/*
 * Chapter selection screen built wholly in code: a top bar with select-all and a downloading-count
 * bubble, a loading spinner, a tap-to-retry error text, the chapter list and a bottom bar with a
 * summary and the buy-or-download button. The presenter owns the logic; this view forwards clicks
 * to it, takes chapter lists through updateDataSet and rebuilds the bottom bar from the
 * presenter's counts in refreshBottom. Row taps change a chapter's checked status directly on its
 * DownloadData, then broadcast so the presenter can recount.
 */
package com.torbedor.iReader.batch.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.batch.model.DownloadData;
import com.torbedor.iReader.batch.model.DownloadDataManager;
import com.torbedor.iReader.batch.presenter.SelectionsPresenter;
import com.torbedor.iReader.idea.ActionManager;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.voice.down.DownloadStatus;

import java.util.ArrayList;
import java.util.List;

/**
 * 选集页: 列出专辑的章节，勾选后购买（未购章节）并加入批量下载队列。
 * 参数（或 url 参数）: id, name, reqType, type, programList, totalCount, realCounts。
 */
public class SelectionsFragment extends BaseFragment<SelectionsPresenter> {

    /**
     * Backing list handed to the adapter at construction; updateDataSet refills it in place
     * instead of replacing it, so the adapter keeps seeing the same list.
     */
    private final List<DownloadData> mDataList = new ArrayList<>();
    private ChapterAdapter mAdapter;
    private ListView mListView;
    private ProgressBar mLoadingView;
    private TextView mErrorView;
    private CheckBox mCheckAll;
    private TextView mBubbleView;
    private TextView mSummaryView;
    private Button mDownloadButton;
    /** 当前列表筛选，DownloadDataManager.STATUS_* */
    private int mVoiceStatus = DownloadDataManager.STATUS_ALL;

    public SelectionsFragment() {
        // Built by class name (DyncEnterManager), so the presenter is linked here.
        setPresenter(new SelectionsPresenter(this));
    }

    @Override
    protected boolean isUseToolbar() {
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);

        LinearLayout top = new LinearLayout(context);
        top.setOrientation(LinearLayout.HORIZONTAL);
        top.setGravity(Gravity.CENTER_VERTICAL);
        mCheckAll = new CheckBox(context);
        mCheckAll.setText(R.string.bookshelf_select_all);
        mCheckAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A CheckBox has already toggled when its click listener runs, so isChecked is the
                // state the user just chose.
                mPresenter.checkAll(mVoiceStatus, mCheckAll.isChecked());
            }
        });
        // Width 0 with weight 1 gives the check box all spare width, pushing the bubble to the
        // right end.
        top.addView(mCheckAll, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        mBubbleView = new TextView(context);
        mBubbleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.jumpDownloadFragment();
            }
        });
        top.addView(mBubbleView);
        root.addView(top, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        mLoadingView = new ProgressBar(context);
        root.addView(mLoadingView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mErrorView = new TextView(context);
        mErrorView.setGravity(Gravity.CENTER);
        mErrorView.setText(R.string.chapter_accept_fail);
        mErrorView.setVisibility(View.GONE);
        mErrorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.loadData();
            }
        });
        root.addView(mErrorView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        mListView = new ListView(context);
        mAdapter = new ChapterAdapter(context);
        mListView.setAdapter(mAdapter);
        // Height 0 with weight 1 lets the list fill the space left between the top and bottom
        // bars.
        root.addView(mListView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        LinearLayout bottom = new LinearLayout(context);
        bottom.setOrientation(LinearLayout.HORIZONTAL);
        bottom.setGravity(Gravity.CENTER_VERTICAL);
        mSummaryView = new TextView(context);
        bottom.addView(mSummaryView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        mDownloadButton = new Button(context);
        mDownloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.clickBuyAndDownload();
            }
        });
        bottom.addView(mDownloadButton);
        root.addView(bottom, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        updateBubbleCount(0);
        refreshBottom();
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (mToolbar != null) {
            mToolbar.setTitle(mPresenter.getTitle());
        }
    }

    /**
     * A null list leaves the screen empty; the raw List is copied into mDataList, and both the
     * rows and the bottom bar are redrawn.
     */
    public void updateDataSet(List list) {
        mDataList.clear();
        if (list != null) {
            mDataList.addAll(list);
        }
        refreshCurrTab();
    }

    public void notifyDataSetChanged() {
        // The adapter is created in onCreateView, so a call before that only reaches
        // refreshBottom, which has its own guard.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
        refreshBottom();
    }

    /**
     * @param loading 正在加载
     * @param error   加载失败（或无章节）
     */
    public void showLoadingView(boolean loading, boolean error) {
        // The loading, error and list views are created together in onCreateView, so checking one
        // covers all three.
        if (mLoadingView == null) return;
        // Exactly one of the three shows: loading wins over error, e.g. loading=false with
        // error=true shows only the error text, and false with false shows the list.
        mLoadingView.setVisibility(loading ? View.VISIBLE : View.GONE);
        mErrorView.setVisibility(!loading && error ? View.VISIBLE : View.GONE);
        mListView.setVisibility(!loading && !error ? View.VISIBLE : View.GONE);
    }

    public void updateBubbleCount(int count) {
        if (mBubbleView != null) {
            mBubbleView.setText(getString(R.string.batch_downloading_count, count));
        }
    }

    /**
     * 底栏: 所选与需购买的章节数，按钮文字随是否需要购买而变
     */
    public void refreshBottom() {
        if (mSummaryView == null) return;
        // counts[0] is the number selected and counts[1] the number that need buying: {3, 1} gives
        // an enabled buy-and-download button, {3, 0} an enabled plain download button, {0, 0} a
        // disabled one.
        int[] counts = mPresenter.getHotFixSelectCount();
        mSummaryView.setText(getString(R.string.batch_selected_summary, counts[0], counts[1]));
        mDownloadButton.setText(counts[1] > 0 ? R.string.batch_buy_and_download : R.string.download);
        mDownloadButton.setEnabled(counts[0] > 0);
        // setChecked fires no OnClickListener, so syncing the select-all box here does not call
        // checkAll again.
        mCheckAll.setChecked(mPresenter.getCheckedStatus(mVoiceStatus) == DownloadDataManager.CHECKED_ALL);
    }

    public void onTaskAlreadyExist() {
        PluginRely.showToast(R.string.batch_task_exist);
    }

    public void updateSelectionStatus(List list) {
        updateDataSet(list);
    }

    /**
     * 重绘当前列表与底栏
     */
    public void refreshCurrTab() {
        notifyDataSetChanged();
    }

    /**
     * Row cells are found by position, so addCells and bindRow must agree: 0 is the check box, 1
     * the name, 2 the status text.
     */
    private class ChapterAdapter extends RowListAdapter<DownloadData> {

        ChapterAdapter(Context context) {
            super(context, mDataList);
        }

        @Override
        protected void addCells(LinearLayout row) {
            CheckBox checkBox = new CheckBox(row.getContext());
            // The box takes no clicks or focus so that a tap anywhere on the row reaches the row's
            // listener, which alone changes the status.
            checkBox.setClickable(false);
            checkBox.setFocusable(false);
            row.addView(checkBox);
            row.addView(new TextView(row.getContext()), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            row.addView(new TextView(row.getContext()));
        }

        @Override
        protected void bindRow(LinearLayout row, final DownloadData data) {
            CheckBox checkBox = (CheckBox) row.getChildAt(0);
            TextView name = (TextView) row.getChildAt(1);
            TextView state = (TextView) row.getChildAt(2);
            name.setText(data.getChapterName());
            // Checked status 0 shows an empty box, 1 a checked box, and 2 a checked box that is
            // disabled and that row clicks ignore.
            checkBox.setEnabled(data.getCheckedStatus() != 2);
            checkBox.setChecked(data.getCheckedStatus() != 0);
            state.setText(stateText(data));
            // The listener is set on every bind, so a recycled row acts on the item it shows now,
            // not the one it was built for.
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (data.getCheckedStatus() == 2) return;
                    // Toggles between 1 and 0; status 2 was ruled out above.
                    data.setCheckedStatus(data.getCheckedStatus() == 1 ? 0 : 1);
                    // The presenter recounts on this local broadcast, then calls refreshBottom.
                    ActionManager.sendBroadcast(new Intent("action_batch_download_check"));
                    // Inside the adapter this call resolves to the adapter's own method, not the
                    // fragment's, so only the rows redraw here.
                    notifyDataSetChanged();
                }
            });
        }

        private String stateText(DownloadData data) {
            switch (data.getStatus()) {
                case DownloadStatus.FINISH:
                    return getString(R.string.batch_status_finish);
                case DownloadStatus.WAITING:
                    return getString(R.string.batch_status_waiting);
                case DownloadStatus.DOWNLOADING:
                    return getString(R.string.batch_status_downloading);
                case DownloadStatus.FAILED:
                    return getString(R.string.batch_status_failed);
                default:
                    // Any status not listed shows an empty label when isAsset is true and the
                    // need-to-buy label otherwise.
                    return data.isAsset() ? "" : getString(R.string.batch_status_need_buy);
            }
        }
    }
}
