/*
 * Shows the message screen. On view creation it shows a loading state and asks the presenter for
 * data; onDataLoaded or onLoadError later shows the pages or an error state. Each nav item becomes
 * a MessageCommonFragment, or a MessageLetterFragment for the message key, attached by reflection
 * with its lifecycle driven by hand, then given to a ZYViewPager that a SlidingTabStrip in the
 * toolbar follows. The toolbar menu opens a pop list for marking all read or clearing, and
 * clearing goes through a confirm dialog.
 */
package com.torbedor.iReader.ui.fragment;

import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.message.adapter.MessagePagerAdapter;
import com.torbedor.iReader.message.data.MessageItem;
import com.torbedor.iReader.message.data.MessageNavResponse;
import com.torbedor.iReader.message.data.NavItem;
import com.torbedor.iReader.message.fragment.MessageCommonFragment;
import com.torbedor.iReader.message.fragment.MessageLetterFragment;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.theme.listener.OnThemeChangedListener;
import com.torbedor.iReader.tools.ThemeUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.extension.view.ZYViewPager;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.view.widget.CommonEmptyView;
import com.torbedor.iReader.ui.view.widget.PlayTrendsView;
import com.torbedor.iReader.ui.view.widget.dialog.helper.PopListDialogHelper;
import com.torbedor.iReader.ui.view.widget.slidingBar.SlidingTabStrip;
import com.torbedor.iReader.widget.MessageBottomNavigationLayout;
import com.torbedor.iReader.widget.MessageTopEditLayout;
import com.torbedor.read.iReader.plugin.R;

import java.util.ArrayList;
import java.util.List;

public class MessageFragment extends BaseFragment<MessagePresenterView> implements OnThemeChangedListener {
    public static final String COMMON_TYPE = "common";
    /**
     * Nav key that makes createFragment build a letter fragment; any other key, null included,
     * gets a common fragment.
     */
    public static final String MESSAGE_TYPE = "message";
    /**
     * Ids given to the two pop menu items built in buildPopItems.
     */
    public static final int MARK_ALL_READ_ID = 10;
    public static final int CLEAR_LIST_ID = 11;
    private RelativeLayout rootLayout;
    private SlidingTabStrip tabStrip;
    ZYViewPager viewPager;
    private MessagePagerAdapter pagerAdapter;
    private View headerView;
    private View rootView;
    /**
     * Rebuilt by each setupPages; a list index equals its pager position, which getCurrentFragment
     * relies on.
     */
    private List<MessageCommonFragment> fragments = new ArrayList<>();
    CommonEmptyView emptyView;
    private MessageTopEditLayout topEditLayout;
    private MessageBottomNavigationLayout bottomNavigationLayout;
    private int currentPosition;
    private PlayTrendsView playTrendsView;

    public MessageFragment() {
        setPresenter(new MessagePresenterView(this));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view from super is not used; the inflated rootView is returned instead.
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.message_activity, container,false);
        rootLayout = rootView.findViewById(R.id.message_root);
        headerView = rootView.findViewById(R.id.ll_header);
        headerView.setBackgroundDrawable(ThemeUtil.getTitleBarBackground());

        viewPager = rootView.findViewById(R.id.message_viewpager);
        emptyView = rootView.findViewById(R.id.message_commonview);
        emptyView.setOnViewClickListener(new MessageEmptyViewClickListener(this));
        // The pager stays invisible and the empty view shows loading until onDataLoaded or
        // onLoadError is called.
        viewPager.setVisibility(View.INVISIBLE);
        emptyView.loading();
        mPresenter.loadMessages();
        return rootView;
    }

    @Override
    public void onThemeChanged(boolean isNight) {
        super.onThemeChanged(isNight);
        headerView.setBackgroundDrawable(ThemeUtil.getTitleBarBackground());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //初始化头部ToolBar
        tabStrip = (SlidingTabStrip) LayoutInflater.from(getActivity()).inflate(R.layout.layout_msg_tabstrip, null);
        mToolbar.addCenteredCustomView(tabStrip);
        bindTabListener();
    }

    /**
     * 添加语音播报
     */
    private void addAudioPlayEntry() {
        // The entry sits at the right of the toolbar, full height, 8 dp from the edge, and stays
        // registered with PluginRely until onDestroy removes it.
        int marginRight = Util.dipToPixel(getContext(), 8);
        playTrendsView = new PlayTrendsView(getActivity());
        Toolbar.LayoutParams lp = new Toolbar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        lp.gravity = Gravity.RIGHT;
        lp.rightMargin = marginRight;

        mToolbar.addCustomView(playTrendsView, lp);
        PluginRely.addViewAudioPlayEntry(playTrendsView, this);
    }

    @Override
    public void assembleToolbar() {
        mToolbar.onThemeChanged(true);
        mToolbar.inflateMenu(R.menu.menu_message);
        addAudioPlayEntry();
    }

    @Override
    public boolean onToolMenuItemClick(MenuItem item) {
        // The pop menu opens only after the empty view is hidden, which onDataLoaded does for a
        // non-null result; super is called either way.
        if (emptyView.getVisibility() != View.VISIBLE){
            showPopMenu();
        }
        return super.onToolMenuItemClick(item);
    }

    /**
     *  显示title 右侧三点的菜单  popwindow
     */
    private void showPopMenu() {
        // The menu gets an x offset of 10 dp and a y offset of title bar height minus 16 dp; with
        // a 144 px title bar and 16 dp at 48 px, the y offset is 96 px.
        int height = getActivity().getResources().getDimensionPixelSize(R.dimen.general_titlebar_height);
        int margin_16 = Util.dipToPixel(16);
        int margin_10 = Util.dipToPixel(10);
        new PopListDialogHelper(getActivity())
                .setItems(buildPopItems())
                .setXDelta(margin_10)
                .setYDelta(height - margin_16)
                .setOnItemClickListener(new MessageMenuItemClickListener(this))
                .show();
    }

    /**
     * 清除列表二次提醒弹窗
     *
     * @param currentFragment 清空MessageCommonFragment fragment
     */
    void clear(MessageCommonFragment currentFragment) {
        confirmClear(currentFragment);
    }

    private void confirmClear(final MessageCommonFragment currentFragment) {
        // The fragment to clear is handed to ConfirmClearListener together with this fragment.
        APP.showDialog(APP.getString(R.string.message_clear_tip), R.array.alert_btn_clear, new ConfirmClearListener(this, currentFragment), null);
    }

    /**
     * tabstrip bind listener
     */
    private void bindTabListener() {
        tabStrip.setDelegatePageListener(new PageChangeListener(this));
    }

    @Override
    public boolean handleMessage(Message msg) {
        boolean handled = true;

        // Code 910031 is consumed here and never reaches super; every other code goes to super.
        switch (msg.what) {
            case 910031:
                break;
            default:
                handled = false;
        }

        if (handled) {
            return handled;
        }
        return super.handleMessage(msg);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        // super.onViewStateRestored always runs; without a bundle this returns right after it.
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState == null) {
            return;
        }
        // Same key and default 0 that onSaveInstanceState uses; the position is applied only if
        // pages are already set up, otherwise it is dropped.
        int position = savedInstanceState.getInt("viewpager", 0);
        if (viewPager.getAdapter() != null) {
            viewPager.setCurrentItem(position);
            viewPager.getAdapter().notifyDataSetChanged();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        if (viewPager != null) {
            bundle.putInt("viewpager", viewPager.getCurrentItem());
        }
    }

    /**
     * 初始化消息界面
     */
    public void onDataLoaded(MessageNavResponse result) {
        // A null result is treated as a load error with code -1.
        if (result == null) {
            onLoadError(-1, "");
            return;
        }
        emptyView.setVisibility(View.GONE);
        viewPager.setVisibility(View.VISIBLE);
        setupPages(result.navList, result.data);
    }

    public void onLoadError(int code, String msg){
        // Shows the error state; on a first load the pager stays invisible.
        emptyView.loadError();
    }

    /**
     * 初始化View
     *
     * @param tabs     列表消息数据
     * @param messages 信件消息
     */
    private void setupPages(List<NavItem> tabs, List<MessageItem> messages) {
        // An empty or null nav list returns before the list is cleared, so any earlier pages stay.
        if (tabs == null || tabs.isEmpty()) {
            return;
        }
        // If several tabs are marked active the last one wins; active flags at positions 1 and 3
        // select 3.
        int selectPager = 0;
        int size = tabs.size();
        fragments.clear();
        for (int i = 0; i < size; i++) {
            NavItem tab = tabs.get(i);
            MessageCommonFragment fragment = createFragment(tab);
            fragments.add(fragment);
            if (tab.active) {
                selectPager = i;
            }
            // 通过反射手动挂载子Fragment, 并手动驱动其生命周期
            fragment.setCoverFragmentManager(getCoverFragmentManager());
            Util.setField(fragment, "mParentFragment", this);
            Util.setField(fragment, "mHost", new TabFragmentHost(this, getActivity(), null, 0));
            fragment.onAttach(getActivity());

            // Every page is created from a null Bundle; of the pages' state, only the pager
            // position is restored, in onViewStateRestored.
            fragment.onCreate(null);

            // The pager is passed as container and the view is not wrapped; setting mView makes
            // getView() return it.
            View view = fragment.onCreateView(LayoutInflater.from(getActivity()), viewPager, null);

            Util.setField(fragment, "mView", view);

            fragment.onViewCreated(view, null);
            fragment.onActivityCreated(null);
        }
        pagerAdapter = new MessagePagerAdapter(fragments);
        viewPager.setAdapter(pagerAdapter);
        tabStrip.setViewPager(viewPager);
        pagerAdapter.notifyDataSetChanged();
        // 紧跟着选择相应的Fragment
        if (selectPager != 0) {
            viewPager.setCurrentItem(selectPager);
        }
    }

    public MessageCommonFragment getCurrentFragment(){
        // Null when the pager's item is past the list, such as item 0 before any page exists.
        int currentItem = viewPager.getCurrentItem();
        if (fragments != null && currentItem < fragments.size()){
            return fragments.get(currentItem);
        } else {
            return null;
        }
    }

    /**
     * @param tab tab数据结构
     *            根据不同类型的数据初始化不同类型的列表Fragment
     */
    public MessageCommonFragment createFragment(NavItem tab) {
        MessageCommonFragment messageCommonFragment;
        if (TextUtils.equals(tab.key, MESSAGE_TYPE)) {
            messageCommonFragment =  MessageLetterFragment.newLetterInstance(tab);
        } else {
            messageCommonFragment = MessageCommonFragment.newInstance(tab);
        }
        return messageCommonFragment;
    }

    /**
     *
     * @return 编辑状态右侧PopMenu
     */
    public List<com.torbedor.iReader.ui.extension.pop.item.MenuItem> buildPopItems() {
        // Two items in fixed order, mark all read then clear list, with ids 10 and 11.
        List<com.torbedor.iReader.ui.extension.pop.item.MenuItem> items = new ArrayList<>();
        com.torbedor.iReader.ui.extension.pop.item.MenuItem action1 = new com.torbedor.iReader.ui.extension.pop.item.MenuItem(getActivity().getResources().getString(R.string.marker_all_readed), 0, MARK_ALL_READ_ID);
        com.torbedor.iReader.ui.extension.pop.item.MenuItem action2 = new com.torbedor.iReader.ui.extension.pop.item.MenuItem(getActivity().getResources().getString(R.string.clear_list), 0, CLEAR_LIST_ID);
        items.add(action1);
        items.add(action2);
        return items;
    }

    @Override
    public void onDestroy() {
        // The audio entry added in assembleToolbar is unregistered before super runs.
        if (playTrendsView != null){
            PluginRely.removeViewAudioPlayEntry(playTrendsView);
        }
        super.onDestroy();
    }

    @Override
    public String getEventPageName() {
        return "消息中心页";
    }
}
