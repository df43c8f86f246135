/*
 * Shows one book's notes as an outer list holding the book's header row and a pager row, with one
 * tab of notes or bookmarks per presenter group under a floating tab strip. Loading starts with
 * restoreNotes at view creation, on swipe refresh and on empty-view retry. onDataLoaded fills the
 * header row and reveals the strip, while ViewPagerHolderListener builds the tabs through
 * initPagerTabs and fills them through refreshPagerTabs. Range clicks open a pop-up menu whose
 * entries delete notes or bookmarks or open the annotation editor, whose result comes back through
 * onFragmentResult. Package-private fields are shared with these listener classes.
 */
package com.torbedor.iReader.cloud3.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.notedetail.NoteDetailPresenter;
import app.notesync.NoteGroup;
import app.reader.listener.RangeItemClickListener;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.idea.bean.NoteBean;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Book.BookMark;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.theme.loader.ThemeManager;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.adapter.NoteListAdapter;
import com.torbedor.iReader.ui.adapter.RecyclerViewPagerAdapter;
import com.torbedor.iReader.ui.extension.pop.item.MenuItem;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.view.widget.CommonEmptyView;
import com.torbedor.iReader.ui.view.widget.PlayTrendsView;
import com.torbedor.iReader.ui.view.widget.dialog.helper.PopListDialogHelper;
import com.torbedor.iReader.ui.view.widget.editor.ZyEditorHelper;
import com.torbedor.iReader.ui.view.widget.linkageView.HeaderAndFooterAdapter;
import com.torbedor.iReader.ui.view.widget.linkageView.LinkageInnerRecyclerView;
import com.torbedor.iReader.ui.view.widget.linkageView.LinkageOutRecyclerViewAdapter;
import com.torbedor.iReader.ui.view.widget.linkageView.LinkageRecyclerViewPagerTab;
import android.support.extend.swipeRefreshLayout.MultiSwipeRefreshLayout;
import com.torbedor.iReader.ui.view.widget.linkageView.LinkageView;
import com.torbedor.iReader.ui.view.widget.linkageView.LinkageViewPager;
import com.torbedor.iReader.ui.view.widget.slidingBar.SlidingTabStrip;
import com.torbedor.read.iReader.plugin.R;
import notemodel.BookNoteGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * app书摘详情
 */

public class BookNoteDetailFragment extends BaseFragment<NoteDetailPresenter> implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Set true while the pager row is bound in the outer list and false once it is unbound, by
     * ViewPagerHolderListener.
     */
    boolean pagerBound = false;
    LinkageView linkageView;
    ViewPager viewPager;
    private MultiSwipeRefreshLayout refreshLayout;
    //头图
    private ImageView headerImage;
    /**
     * Set by initPagerTabs; lets the pager-holder binding build the tabs only once.
     */
    boolean pagerInitialized;
    CommonEmptyView emptyView;
    private int recordCount;
    private LinkageOutRecyclerViewAdapter outAdapter;
    SlidingTabStrip tabStrip;
    private List<LinkageRecyclerViewPagerTab> pagerTabs;
    /**
     * Becomes true once a note or bookmark delete succeeds; onDestroy sends its negation back as
     * publisherNoChange.
     */
    private boolean noteChanged;
    private PlayTrendsView playTrendsView;
    private ZyEditorHelper.IInteractListener interactListener;
    /**
     * Note last sent to the annotation editor; updateNoteRemark writes the returned remark into it
     * and does nothing while it is null.
     */
    private NoteBean currentNote;
    /**
     * Header height plus its divider height in pixels, computed in initViews.
     */
    float headHeight;
    private ZyEditorHelper.IUIListener uiListener;
    private int sourceType;
    int initialTabIndex;
    int lastTabIndex;
    private Runnable pendingTask;

    /**
     * The presenter is attached here, before onCreateView, because onCreateView already calls
     * restoreNotes on it.
     */
    public BookNoteDetailFragment() {
        setPresenter(new NoteDetailPresenter(this));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Loading starts before the layout is inflated; initViews then puts the empty view in its
        // loading state until a result arrives.
        mPresenter.restoreNotes();

        View root = inflater.inflate(R.layout.fragment_note_detail, container, false);

        initViews(root);
        return root;
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        addToolbarPlayView();
    }

    private void initViews(View root) {
        refreshLayout = (MultiSwipeRefreshLayout) root.findViewById(R.id.refresh_layout);
        refreshLayout.setProgressBackgroundColorSchemeResource(android.R.color.white);
        refreshLayout.setColorSchemeColors(ThemeManager.getInstance().getColor(R.color.theme_color_font));
        refreshLayout.setOnRefreshListener(this);
        emptyView = (CommonEmptyView) root.findViewById(R.id.common_empty_view);
        emptyView.loading();
        emptyView.setOnViewClickListener(new EmptyViewClickListener(this));
        // The tab strip must exist before initLinkageView, which hands it to the linkage view and
        // the outer adapter as their float view.
        initTabStrip();
        initLinkageView(root);
        refreshLayout.setSwipeableChildren(linkageView);
        headHeight = getResources().getDimensionPixelSize(R.dimen.note_detail_head_height) + getResources().getDimensionPixelSize(R.dimen.note_detail_head_divider_height);
    }

    private void addToolbarPlayView() {
        // Adds the audio-play indicator at the toolbar's right edge with an 8dp margin and
        // registers it as a play entry; onDestroy unregisters it through updatePlayEntry(true).
        int margin = Util.dipToPixel(getContext(), 8);
        playTrendsView = new PlayTrendsView(getActivity());
        Toolbar.LayoutParams layoutParams = new Toolbar.LayoutParams(
                Toolbar.LayoutParams.WRAP_CONTENT,
                Toolbar.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.RIGHT;
        layoutParams.rightMargin = margin;
        mToolbar.addCustomView(playTrendsView, layoutParams);
        updatePlayEntry(false);
    }


    @Override
    public boolean handleMessage(Message msg) {
        int what = msg.what;
        return super.handleMessage(msg);
    }

    /**
     * delete=true removes the view from the audio play entries and false adds it; nothing happens
     * before addToolbarPlayView has created the view.
     */
    public void updatePlayEntry(boolean delete) {
        if (playTrendsView != null) {
            if (delete) {
                PluginRely.removeViewAudioPlayEntry(playTrendsView);
            } else {
                PluginRely.addViewAudioPlayEntry(playTrendsView, this);
            }
        }
    }

    @Override
    protected boolean isUseToolbar() {
        return true;
    }

    private void initLinkageView(View root) {
        linkageView = (LinkageView) root.findViewById(R.id.linkage_view);
        linkageView.setFloatView(tabStrip);
        // The outer list's inner adapter gets BookItemClickListener, so a click on the book header
        // opens the book detail; the tab lists get BookItemListener later, in refreshPagerTabs.
        NoteListAdapter innerAdapter = new NoteListAdapter(getActivity(), mPresenter);
        outAdapter = new LinkageOutRecyclerViewAdapter(getActivity(),
                linkageView.getOutRecyclerView(), innerAdapter);
        outAdapter.setViewPagerHolderListener(new ViewPagerHolderListener(this));
        setInnerItemListener(innerAdapter);
        // The tab strip floats with a height of 44dp, and FloatViewStateListener is told when its
        // float state changes.
        outAdapter.setFloatView(tabStrip, Util.dipToPixel(PluginRely.getAppContext(), 44));
        outAdapter.setOnFloatViewStateChangeListener(new FloatViewStateListener(this));
        linkageView.getOutRecyclerView().setAdapter(outAdapter);

    }

    /**
     * Builds one empty tab per presenter group, titled from the group; returns with no tabs while
     * the presenter or its groups are null.
     */
    void initPagerTabs(LinkageViewPager pager) {
        if (mPresenter == null) return;
        List<NoteGroup> groups = mPresenter.getGroups();
        if (groups == null) return;
        pagerTabs = new ArrayList<>();
        for (int i = 0; i < groups.size(); i++) {
            String title = groups.get(i).title;
            pagerTabs.add(createTab(title));
        }

        RecyclerViewPagerAdapter pagerAdapter = new RecyclerViewPagerAdapter(pagerTabs);
        pager.setAdapter(pagerAdapter);
        // The offscreen limit equals the tab count so every tab page stays alive, e.g. three
        // groups give a limit of 3.
        pager.setOffscreenPageLimit(pagerTabs.size());
        // The strip is linked to the pager only if it is already visible, which onDataLoaded makes
        // it.
        if(tabStrip != null && tabStrip.getVisibility() == View.VISIBLE){
            tabStrip.setViewPager(pager);
        }
        pager.setCurrentItem(-1);
        pagerInitialized = true;
    }

    /**
     * Fills each tab from the group with the same index, so pagerTabs must hold at least as many
     * tabs as there are groups, as initPagerTabs ensures while the group count has not grown.
     * Index 2 takes the group's bookmarks and every other index its highlights, and each pass
     * replaces the tab adapter's item listener with a new BookItemListener bound to that adapter.
     */
    void refreshPagerTabs(LinkageViewPager pager) {
        if (mPresenter == null) return;
        List<NoteGroup> groups = mPresenter.getGroups();
        if (groups == null) return;

        for (int i = 0; i < groups.size(); i++) {
            NoteGroup group = groups.get(i);
            LinkageRecyclerViewPagerTab tab = pagerTabs.get(i);
            HeaderAndFooterAdapter adapter = (HeaderAndFooterAdapter) tab.getRecyclerView().getAdapter();
            NoteListAdapter innerAdapter = (NoteListAdapter) adapter.getInnerAdapter();
            bindInnerListener(adapter);
            if (i == 2) {//书签
                innerAdapter.setData(group.bookmarks);
            } else {
                innerAdapter.setData(group.highlights);//划线&笔记
            }
            tab.setEmptyIcon(group.icon);
            tab.setEmptyTips(group.tip);
            adapter.notifyDataSetChanged();
            // The loading end state passed is 2 for an empty list and 1 otherwise, always with
            // loading type 1.
            int itemCount = innerAdapter.getItemCount();
            if (itemCount == 0) {
                onTabLoadingEnd(i, 1, 2);
            } else {
                onTabLoadingEnd(i, 1, 1);
            }
        }
    }

    private void bindInnerListener(HeaderAndFooterAdapter adapter) {
        RangeItemClickListener itemClickListener = new BookItemListener(this, adapter);
        NoteListAdapter innerAdapter = (NoteListAdapter) adapter.getInnerAdapter();
        innerAdapter.setItemListener(itemClickListener);
    }

    private void setInnerItemListener(NoteListAdapter innerAdapter) {
        RangeItemClickListener itemClickListener = new BookItemClickListener(this);
        innerAdapter.setItemListener(itemClickListener);
    }

    /**
     * Opens a pop-up list at the touch point, with y shifted up by the status bar height, e.g.
     * y=500 with a 60px status bar places it at 440. The chosen entry goes to
     * MenuItemClickListener along with the clicked object, its adapter and its position.
     */
    final void showMoreMenu(HeaderAndFooterAdapter sourceAdapter, List<MenuItem> MoreMenuList, final Object object, final int position, final int x, int y) {
        int menuYDelta = y - Util.getStatusBarHeight();
        PopListDialogHelper helper = new PopListDialogHelper(getActivity())
                .setItems(MoreMenuList)
                .setXDelta(x)
                .setYDelta(menuYDelta)
                .setTextColor(ContextCompat.getColor(getActivity(), R.color.white))
                .setBackgroudResId(R.drawable.shape_dark_round_bg)
                .setOnItemClickListener(new MenuItemClickListener(this, object, sourceAdapter, position));
        helper.show();
    }

    /**
     * The dialog's DeleteConfirmListener receives the adapter, note and position needed to act on
     * the right row.
     */
    void confirmDeleteNote(final HeaderAndFooterAdapter sourceAdapter, final NoteBean note, final int position) {
        String tips = APP.getString(R.string.tips_confirm_delete_note);
        APP.showDialog(tips, R.array.alert_btn_delete, new DeleteConfirmListener(this, sourceAdapter, note, position), null);
    }

    /**
     * Records the note before opening the editor so that the result, matched by request code 8465
     * in onFragmentResult, updates this note.
     */
    void jumpToNoteEditor(NoteBean note) {
        currentNote = note;
        if (currentNote == null) return;
        //获取简繁体转换后
        String data = currentNote.summary;
        // The summary is converted with core.convertStrFanJian mode 1 only when the read config's
        // mLanguage flag is set and the summary is not empty; otherwise it is passed on unchanged.
        boolean isExitsRemark = (ConfigMgr.getInstance().getReadConfig().mLanguage && !TextUtils.isEmpty(data));
        String summaryStr = isExitsRemark ? core.convertStrFanJian(data, 1) : data;
        PluginRely.jumpPublisherAnnotation(String.valueOf(currentNote.id), currentNote.getRemark(), summaryStr, 8465, false);
    }

    final void performNoteAction(HeaderAndFooterAdapter sourceAdapter, NoteBean note, int position) {
        if (mPresenter == null) return;
        // noteChanged stays true once any delete succeeds, so onDestroy reports whether any
        // delete changed the notes.
        noteChanged |= mPresenter.deleteNote(sourceAdapter, note, position);
    }

    /**
     * Deletes a bookmark through the presenter and, like performNoteAction, keeps noteChanged true
     * once any delete succeeds.
     */
    void handleBookMarkAction(HeaderAndFooterAdapter sourceAdapter, BookMark bookMark, int position) {
        if (mPresenter == null) return;
        noteChanged |= mPresenter.deleteBookMark(sourceAdapter, bookMark, position);
    }

    public void setTabTitle(int position, String tabTitle) {
        // Positions at or beyond the tab count, and calls made before the tabs exist, are ignored.
        if(pagerTabs != null && pagerTabs.size() > position){
            LinkageRecyclerViewPagerTab tab = pagerTabs.get(position);
            if (tab != null) {
                tab.setPageTitle(tabTitle);
                tabStrip.updateTitle();
            }
        }
    }

    private LinkageRecyclerViewPagerTab createTab(String pageTitle) {
        LinkageRecyclerViewPagerTab tab = new LinkageRecyclerViewPagerTab(getActivity(), pageTitle);
        tab.setRecyclerViewLoadListener(new RecyclerLoadListener(this));
        NoteListAdapter noteAdapter = new NoteListAdapter(getActivity(), mPresenter);
        tab.setRecyclerViewAdapter(getActivity(), noteAdapter);
        return tab;
    }

    public boolean isRefreshing() {
        if (refreshLayout == null) return false;
        return refreshLayout.isRefreshing();
    }

    /**
     * The error view is shown only when the presenter has no syncResult, so a failed refresh keeps
     * earlier content on screen; refreshing stops in both cases.
     */
    public void showLoadError() {
        if (mPresenter != null && mPresenter.syncResult == null) {
            emptyView.loadError();
        }
        stopRefreshing();
    }

    public void stopRefreshing() {
        if (refreshLayout != null && refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
    }

    private void initTabStrip() {
        tabStrip = new SlidingTabStrip(getActivity());
        tabStrip.setDelegateTabClickListener(new ShelfStartHelper(this));
        tabStrip.setDelegatePageListener(new TabPageListener(this));
        tabStrip.setVisibility(View.GONE);
    }

    /**
     * Puts the single loaded book group, with the presenter's author added, into the outer list as
     * its only item, and hides the toolbar title until setToolbarTitleShown shows it. Tab titles
     * are then synced with the presenter's groups, and the tab strip, hidden since initTabStrip,
     * is made visible.
     */
    public void onDataLoaded(BookNoteGroup group) {
        if (mPresenter == null) {
            return;
        }

        emptyView.loadSuccess();
        mToolbar.setTitle(group.title);
        mToolbar.setTitleAlpha(0f);
        List<BookNoteGroup> groups = new ArrayList<>();
        group.author = mPresenter.getAuthor();
        groups.add(group);
        if (outAdapter != null) {
            ((NoteListAdapter) outAdapter.getInnerAdapter()).setData(groups);
            outAdapter.setHasSetData(true);
            outAdapter.notifyDataSetChanged();
        }
        refreshTabTitles();
        linkageView.getOutRecyclerView().clearOnScrollListeners();
        // notesSize stays 0 when the group or its notes list is null, and is passed to
        // onPageChanged.
        int notesSize = 0;
        if (group != null) {
            if (groups.size() > 0) {
                tabStrip.setVisibility(View.VISIBLE);
            }
            if (group.notes != null) {
                notesSize = group.notes.size();
            }
        }
        onPageChanged(notesSize);
    }

    /**
     * Only renames tabs that already exist and whose title differs; groups beyond the current tab
     * count are skipped, e.g. 4 groups and 3 tabs update at most tabs 0 to 2.
     */
    public void refreshTabTitles() {
        if (mPresenter == null || pagerTabs == null) return;
        List<NoteGroup> groups = mPresenter.getGroups();
        if (groups == null) return;
        final int existingTabs = pagerTabs.size();
        for (int i = 0; i < groups.size(); i++) {
            String pageTitle = groups.get(i).title;
            if (i < existingTabs && !TextUtils.equals(pagerTabs.get(i).getPageTitle(), pageTitle)) {
                setTabTitle(i, pageTitle);
            }
        }
    }

    /**
     * 外层列表是否可以嵌套滑动
     */
    public boolean canNestedScroll() {
        return linkageView.getOutRecyclerView().canNestedScroll();
    }

    public void updateTabStrip(int position) {
        if (tabStrip != null && tabStrip != null && tabStrip.getVisibility() == View.VISIBLE) {
            tabStrip.updateTitle();
        }
        tabStrip.requestLayout();
    }

    public List<LinkageRecyclerViewPagerTab> getPagerTabs() {
        return pagerTabs;
    }

    /**
     * position must be below the tab count, since List.get throws IndexOutOfBoundsException
     * otherwise; the same holds for the three tab methods below.
     */
    public LinkageInnerRecyclerView getTabRecyclerView(int position) {
        if (pagerTabs != null && pagerTabs.get(position) != null) {
            return pagerTabs.get(position).getRecyclerView();
        }
        return null;
    }

    public void onTabLoadingStart(int position, int type) {
        if (pagerTabs != null && pagerTabs.get(position) != null) {
            pagerTabs.get(position).onLoadingStart(type);
        }
    }

    public void onTabLoadingEnd(int position, int type, int state) {
        if (pagerTabs != null && pagerTabs.get(position) != null) {
            pagerTabs.get(position).onLoadingEnd(type, state);
        }
    }

    public void showTabEmptyView(int position) {
        if (pagerTabs != null && pagerTabs.get(position) != null) {
            pagerTabs.get(position).showEmptyView();
        }
    }

    /**
     * Swipe-to-refresh reloads through restoreNotes, the same call used at view creation and by
     * the empty-view retry.
     */
    @Override
    public void onRefresh() {
        if (mPresenter != null) {
            mPresenter.restoreNotes();
        }
    }

    @Override
    protected void onFragmentResult(int requestCode, int resultCode, Intent data) {
        super.onFragmentResult(requestCode, resultCode, data);
        // Only the editor result for request code 8465 with RESULT_OK (-1) and extras is handled;
        // a publisherNoChange flag of true leaves the note untouched.
        if (requestCode == 8465 && resultCode == -1 && data != null) {
            boolean noChange = data.getBooleanExtra("publisherNoChange", false);
            if (noChange) return;
            String id = data.getStringExtra("publisherId");
            String remark = data.getStringExtra("publisherContent");
            updateNoteRemark(id, remark);
        }
    }

    /**
     * Writes the remark into currentNote, with remarkSimpleFormat set to an empty string for an
     * empty remark and otherwise to the emoticon-only HTML conversion, then saves and shares
     * through the presenter and redraws the visible tab.
     */
    public void updateNoteRemark(String id, String remark) {
        if (currentNote == null || mPresenter == null) return;
        currentNote.remark = remark;
        currentNote.remarkSimpleFormat = StringUtil.isEmpty(remark) ? "" : ZyEditorHelper.fromHtmlOnlyHandleEmot(remark);
        mPresenter.updateRemark(currentNote, remark);
        mPresenter.shareNote(currentNote);
        refreshCurrentTab();
    }

    /**
     * Needs viewPager, which is set only when the pager row is bound, and a current item index
     * within pagerTabs.
     */
    private void refreshCurrentTab() {
        if (viewPager != null && pagerTabs != null) {
            int currentItem = viewPager.getCurrentItem();
            LinkageRecyclerViewPagerTab tab = pagerTabs.get(currentItem);
            tab.getRecyclerView().getAdapter().notifyDataSetChanged();
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // publisherNoChange is the key onFragmentResult reads from the editor; here the fragment
        // returns it to its own caller, false when any delete succeeded.
        Intent toClouldEdit = new Intent();
        toClouldEdit.putExtra("publisherNoChange", !noteChanged);
        setResult(getActivity().RESULT_OK, toClouldEdit);
        updatePlayEntry(true);
    }

    public void onPageChanged(int count){

    }

    /** Shows or hides the toolbar title (the book), as the floating tab strip goes and comes. */
    void setToolbarTitleShown(boolean shown) {
        if (mToolbar != null) {
            mToolbar.setTitleAlpha(shown ? 1f : 0f);
        }
    }
}
