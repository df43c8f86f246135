/*
 * Hosts the bottom tab bar and keeps one child BaseFragment per tab. Each child is built the first
 * time its tab is selected and is attached by hand through reflection, with its lifecycle driven
 * directly. selectTab leads to the private switchTab, which pauses, saves and hides the old tab,
 * gets or builds the new one, reloads a web tab if the signed-in user changed, shows its view, and
 * records the index in the static TabFactory.currentIndex and in shared preferences.
 * currentTabHolder reads that index, so the handler, lifecycle calls, back press, menu and event
 * names are all forwarded to the shown tab.
 */
package com.torbedor.iReader.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.Platform.Collection.EventCollector;
import com.torbedor.iReader.View.box.NightAnimateMainTabFrameLayout;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.StateRecoverUtil;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.core.softUpdate.SoftUpdate;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.theme.listener.IAddThemeView;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.fragment.base.ViewWrapper;
import com.torbedor.iReader.ui.presenter.MainTabPresenter;
import com.torbedor.iReader.ui.view.BubbleTip;
import com.torbedor.iReader.ui.view.widget.MainTabItemView;
import com.torbedor.read.iReader.plugin.R;
import guide.GuideHelper;
import com.torbedor.iReader.bookshelf.ui.MainTabConfig.TabFactory;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

/**
 * 主TAB容器Fragment
 */
public class MainTabFragment extends BaseFragment<MainTabPresenter> {
    /**
     * Shared-preferences key under which switchTab writes the index of each newly selected tab.
     */
    public static final String SP_MAIN_TAB_KEY      = "SP_MAIN_TAB";
    /**
     * Bundle key for the selected index in onSaveInstanceState; each tab's own saved Bundle goes
     * under its index as a string, for example "2".
     */
    public static final String TAB_FOCUS_KEY        = "tabFocus";
    public static final String DISCOVERY_GUIDE_RED_POINT_KEY = "discovery_guide_red_point";

    /**
     * The container passed to onCreateView, returned as this fragment's view; it holds the tab
     * items and, at child index 0, each shown tab's content view.
     */
    NightAnimateMainTabFrameLayout tabLayout;
    /**
     * One slot per tab position, null until that tab is first selected; getOrCreateFragment fills
     * a slot and replaceFragment may empty or refill it.
     */
    TabHolder[] tabHolders = new TabHolder[TabFactory.TAB_COUNT];


    /**
     * Makes onResume and onPause act on the current tab once per transition; a second onResume
     * with no onPause in between does not resume the tab again.
     */
    private boolean isResumed;

    /**
     * Built over tabLayout in onCreateView, asked for fresh bubble info on every real tab switch,
     * and paused or resumed along with this fragment.
     */
    private BubbleTip        tabHelper; // 气泡

    public MainTabFragment() {
        setPresenter(new MainTabPresenter(this));
    }

    @Override
    public boolean handleMessage(Message msg) {
        boolean handled = true;
        switch (msg.what) {
            case 910031:
                onTabChanged();
                handled = false;
                break;

            case 1111113:
                SoftUpdate.showUpdate(getActivity());
                handled = false;
                break;

            case 910045:
                selectTab(1);
                handled = false;
                break;
            case 910041:
                selectTab(1);
                Message refresh = getHandler().obtainMessage();
                refresh.what = 910041;
                refresh.arg1 = msg.arg1;
                getHandler().sendMessage(refresh);
                break;
            default:
                handled = false;
        }

        if (handled) {
            return true;
        }
        return super.handleMessage(msg);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LOG.time("MainTabFragment onCreateView");
        // Only a NightAnimateMainTabFrameLayout container is adopted; the tab items are added to
        // it and it is returned as this fragment's view.
        if (container instanceof NightAnimateMainTabFrameLayout) {
            tabLayout = (NightAnimateMainTabFrameLayout) container;
        }
        // Resetting to -1 means no tab is shown yet, so the first switchTab is not skipped as a
        // repeat, hideCurrentTab does nothing, and setTabSelected ignores the old index.
        TabFactory.currentIndex = -1;
        tabHelper = new BubbleTip(tabLayout);
        addTabs(tabLayout);
        int position = initPosition(savedInstanceState);
        LOG.time("MainTabFragment setPosition start");
        selectTab(position);
        // Runs after selectTab, so getHandler inside it already returns the selected tab's
        // handler.
        postDelayedSetup(savedInstanceState);
        addThemeView(tabLayout);
        return tabLayout;
    }

    /**
     * Returns 0 when the network is unavailable or the database holds any book, otherwise 1; a
     * connected run with no books starts on tab 1, the same run offline on tab 0.
     */
    private int initPosition(Bundle savedInstanceState) {
        //防止刚启动应用突然没网的时候 选择书城
        boolean isFirstUseAPP = (PluginRely.isNetInvalid() || DBAdapter.getInstance().queryALLBookCount() != 0);
        int position = isFirstUseAPP ? 0 : 1;
        LOG.W("initPosition", "position = " + position);
        return position;
    }


    private void postDelayedSetup(Bundle savedInstanceState) {
        // The task runs one second later on the selected tab's handler, not on this fragment's
        // own.
        getHandler().postDelayed(new InitTabFragmentsTask(this, savedInstanceState), 1000);
    }

    /**
     * Builds one item per TabInfo in list order and tags each with its position.
     */
    private void addTabs(NightAnimateMainTabFrameLayout dest) {
        List<TabFactory.TabInfo> tabInfos = TabFactory.getTabInfos();
        int tabCount = tabInfos.size();
        for (int i = 0; i < tabCount; i++) {
            TabFactory.TabInfo info = tabInfos.get(i);
            MainTabItemView tabView = new MainTabItemView(getActivity(), info.tabType);
            tabView.setTopIconResId(info.iconResId, info.selectedIconResId);
            tabView.setBottomText(getResources().getString(info.titleResId));

            tabView.setTag(i);
            tabView.setOnClickListener(tabClickListener);
            dest.addTabView(tabView);
            // setTabSelected looks the view up in tabLayout by index, which works because the only
            // caller passes tabLayout and the view was just added; every tab starts unselected.
            setTabSelected(i, false);
            addThemeView(tabView);
        }
    }

    /**
     * Returns the item at position 2, or null while the bar does not hold exactly TAB_COUNT tabs.
     */
    private MainTabItemView getMeTabItem() {
        if (tabLayout.getTabCount() != TabFactory.TAB_COUNT) {
            return null;
        }
        return (MainTabItemView) tabLayout.getTabView(2);
    }

    void handleTabClick(int index) {
        reportTabClick(index);
    }

    /**
     * Positions 0, 1 and 2 each save their own recover state code (1, 5 and 4) and send a click
     * event named by the tab's title string; any other index does nothing.
     */
    private void reportTabClick(int index) {
        switch (index) {
            case 0:
                StateRecoverUtil.saveRecoverState(1);
                EventCollector.trackClick(getEventPageName(), "", "a_click_name",
                        getResources().getString(R.string.tab_bookshelf));
                break;
            case 1:
                StateRecoverUtil.saveRecoverState(5);
                EventCollector.trackClick(getEventPageName(), "", "a_click_name",
                        getResources().getString(R.string.tab_bookstore));
                break;
            case 2:
                StateRecoverUtil.saveRecoverState(4);
                EventCollector.trackClick(getEventPageName(), "", "a_click_name",
                        getResources().getString(R.string.tab_me));
                break;
        }
    }


    @Override
    public Handler getHandler() {
        // Once a tab exists its fragment's handler is returned; this fragment's own handler is
        // used only with no current tab.
        TabHolder tab = currentTabHolder();
        if (tab != null) {
            return tab.fragment.getHandler();
        }
        return super.getHandler();
    }

    private TabHolder currentTabHolder() {
        // Null while TabFactory.currentIndex is -1; otherwise the holder in that slot, which may
        // itself be null.
        return (TabFactory.currentIndex >= 0 && TabFactory.currentIndex <= tabHolders.length) ? tabHolders[TabFactory.currentIndex] : null;
    }

    public void selectTab(int index) {
        // The status bar theme and guide check run even when switchTab returns early for the same
        // index. The cast requires the host activity to be an ActivityBookShelf. Message 920033
        // goes to tab 0's handler since the switch is already done.
        switchTab(index, null);

        ((ActivityBookShelf)getActivity()).applyStatusBarTheme(index);

        if (index == 0 && GuideHelper.needShowGuide("GuideBookshelfSlide")) {
            getHandler().sendEmptyMessage(920033);
        }
    }

    public void switchTab(int index) {
        // Goes through selectTab, so the status bar theme and guide check apply here too.
        selectTab(index);
    }

    private void switchTab(int tabIndex, Bundle savedState) {
        // The old index is kept before hideCurrentTab and currentIndex changes only near the end,
        // since hideCurrentTab and setTabSelected both need the previous value.
        int preTabIndex = TabFactory.currentIndex;
        if (tabIndex == preTabIndex)
            return;
        if (tabHelper != null)
            tabHelper.fetchBubbleInfo();

        // The outgoing tab is paused, stopped and saved before the new one is touched.
        hideCurrentTab();
        BaseFragment fragment = getOrCreateFragment(tabIndex, savedState);
        loadForCurrentUser(tabIndex);
        View content = fragment.getView();
        // A view that already has a parent is only made visible again; a new view is added at
        // child index 0, so it is drawn first, beneath the tab items.
        if (content.getParent() != null) {
            content.setVisibility(View.VISIBLE);
        } else {
            if (content.getLayoutParams() == null) {
                content.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
            tabLayout.addView(content, 0);
        }
        LOG.time("Maintab addView");

        // setTabSelected ignores -1, so the first switch only highlights the new tab.
        setTabSelected(preTabIndex, false);
        setTabSelected(tabIndex, true);
        TabFactory.currentIndex = tabIndex;

        SPHelperTemp.getInstance().setInt(SP_MAIN_TAB_KEY, tabIndex);

        // The new tab is started and resumed by hand only while this fragment is showing;
        // otherwise this fragment's own onStart and onResume forward those calls to it later.
        if (isShowing()) {
            LOG.time("fragment.onStart");
            fragment.onStart();
            LOG.time("fragment.onStart2");
            fragment.onResume();
            LOG.time("fragment.onResume");
        }
    }


    private void hideCurrentTab() {
        // Does nothing with no current tab or an empty slot. The holder's Bundle is reused but
        // cleared before the fragment writes into it, so it holds only the latest state; the view
        // is hidden, not removed, so switching back reuses it.
        if (TabFactory.currentIndex != -1) {
            TabHolder holder = tabHolders[TabFactory.currentIndex];
            if (holder != null) {
                BaseFragment fragment = holder.fragment;
                if (isShowing()) {
                    fragment.onPause();
                    fragment.onStop();
                }
                Bundle state = holder.savedState != null ? holder.savedState : new Bundle();
                state.clear();
                fragment.onSaveInstanceState(state);
                holder.savedState = state;
                if (fragment.getView() != null)
                    fragment.getView().setVisibility(View.GONE);
            }
        }
    }


    /**
     * Builds the fragment only for an empty slot: parent and host are set by reflection, then
     * onAttach, onCreate, onCreateView, onViewCreated and onActivityCreated run in that order.
     */
    private BaseFragment getOrCreateFragment(int index, Bundle savedState) {
        BaseFragment fragment;
        if (index == -1 || tabHolders[index] == null) {
            TabHolder holder = new TabHolder();
            fragment = TabFactory.createFragment(index);
            fragment.setCoverFragmentManager(getCoverFragmentManager());

            // 通过反射手动挂载子Fragment, 并手动驱动其生命周期
            Util.setField(fragment, "mParentFragment", this);
            Util.setField(fragment, "mHost", new TabFragmentHost(this, getActivity(), null, 0));

            fragment.onAttach(getActivity());
            fragment.onCreate(savedState);

            LOG.time("Maintab onCreateView");
            View view = fragment.onCreateView(fragment.getLayoutInflater(), tabLayout, savedState);
            // A view with no parent is wrapped by ViewWrapper; one that already has a parent is
            // kept, and switchTab then only makes it visible.
            if (view.getParent() == null) {
                view = ViewWrapper.wrap(view);
            }

            // Setting mView makes getView() return this view, which switchTab, hideCurrentTab and
            // replaceFragment rely on.
            Util.setField(fragment, "mView", view);

            fragment.onViewCreated(view, savedState);
            fragment.onActivityCreated(savedState);

            fragment.setParentCallbak(this);
            holder.fragment = fragment;
            // The user signed in at creation is the baseline loadForCurrentUser compares with.
            holder.userName = Account.getInstance().getUserName();
            tabHolders[index] = holder;
        } else {
            fragment = tabHolders[index].fragment;
        }
        return fragment;
    }

    /**
     * A web tab whose page was loaded for another user than the one signed in now (a sign-in, a
     * new user, a logout, the visitor's sign-up) loads its page again, for the current user, as
     * it resumes.
     */
    private void loadForCurrentUser(int index) {
        TabHolder tab = tabHolders[index];
        String userName = Account.getInstance().getUserName();
        // A web tab built while user a was signed in and shown again after b signs in records b
        // and reloads its tab URL; other fragment types are never reloaded.
        if (tab.fragment instanceof WebFragment && !userName.equals(tab.userName)) {
            tab.userName = userName;
            ((WebFragment) tab.fragment).loadUrl(TabFactory.getTabUrl(index));
        }
    }

    private void setTabSelected(int index, boolean selected) {
        // A negative index, such as -1 before any tab is chosen, is ignored.
        if (index < 0)
            return;
        ((MainTabItemView) tabLayout.getTabView(index)).setSelected(selected);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isResumed) {
            TabHolder tab = currentTabHolder();
            if (tab != null && tab.fragment != null) {
                // The user check runs before the tab's onResume, so a changed user is picked up as
                // it resumes.
                loadForCurrentUser(TabFactory.currentIndex);
                tab.fragment.onResume();
            }
            onTabChanged();
        }
        isResumed = true;
        if (tabHelper != null)
            tabHelper.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Mirrors onResume: the tab is paused only after a resume was passed on.
        if (isResumed) {
            TabHolder tab = currentTabHolder();
            if (tab != null && tab.fragment != null) {
                tab.fragment.onPause();
            }
        }
        isResumed = false;
        if (tabHelper != null)
            tabHelper.pause();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Only the current tab is started or stopped; hidden tabs were already stopped in
        // hideCurrentTab.
        TabHolder tab = currentTabHolder();
        if (tab != null && tab.fragment != null) {
            tab.fragment.onStart();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        TabHolder tab = currentTabHolder();
        if (tab != null && tab.fragment != null) {
            tab.fragment.onStop();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Every created tab is destroyed, shown or hidden.
        for (int i = 0; i < tabHolders.length; i++) {
            if (tabHolders[i] != null && tabHolders[i].fragment != null) {
                tabHolders[i].fragment.onDestroy();
            }
        }
    }


    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        bundle.putInt(TAB_FOCUS_KEY, TabFactory.currentIndex);
        //恢复时key=pos
        String key;
        // Only non-empty savedState Bundles are stored, and hideCurrentTab is what writes them
        // here, so a tab never hidden since creation adds no entry.
        for (int i = 0; i < tabHolders.length; i++) {
            if (tabHolders[i] != null && tabHolders[i].savedState != null && !tabHolders[i].savedState.isEmpty()) {
                key = String.valueOf(i);
                bundle.putBundle(key, tabHolders[i].savedState);
            }

        }
    }


    @Override
    public boolean onBackPress() {
        TabHolder tabHolder = currentTabHolder();
        // The current tab gets the back press first; this fragment handles it only if the tab
        // returns false.
        if (tabHolder != null && tabHolder.fragment != null && tabHolder.fragment.onBackPress()) {
            return true;
        }
        return super.onBackPress();
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        // Every created tab is told before super, shown or hidden; onActivityResult below does the
        // same.
        for (int i = 0; i < tabHolders.length; i++) {
            if (tabHolders[i] != null && tabHolders[i].fragment != null) {
                tabHolders[i].fragment.onMultiWindowModeChanged(isInMultiWindowMode);
            }
        }
        super.onMultiWindowModeChanged(isInMultiWindowMode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (int i = 0; i < tabHolders.length; i++) {
            if (tabHolders[i] != null && tabHolders[i].fragment != null) {
                tabHolders[i].fragment.onActivityResult(requestCode, resultCode, data);
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onFragmentResult(int requestCode, int resultCode, Intent data) {
        // onFragmentResult is called on the current tab by reflection, because Java's protected
        // access does not let this subclass call it on another BaseFragment object from outside
        // its package. Reflection errors are printed and super still runs.
        Method method = Util.getMethod(BaseFragment.class, "onFragmentResult", new Class[]{int.class, int.class, Intent.class});
        try {
            method.invoke(currentTabHolder().fragment, requestCode, resultCode, data);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        super.onFragmentResult(requestCode, resultCode, data);
    }

    public void onTabChanged() {

    }

    /**
     * Registers a view with the activity so it follows theme changes.
     */
    private void addThemeView(View view) {
        if (getActivity() instanceof IAddThemeView) {
            ((IAddThemeView) getActivity()).addThemeView(view);
        }
    }

    @Override
    public boolean canRecyle() {
        return false;
    }

    /**
     * Set with the field initialisers, before the constructor body, so it exists when addTabs
     * attaches it to each item.
     */
    private View.OnClickListener tabClickListener = new TabClickListener(this);

    @Override
    public boolean onMenuOpened() {
        if (currentTabHolder().fragment != null) {
            return currentTabHolder().fragment.onMenuOpened();
        }
        return super.onMenuOpened();
    }

    @Override
    protected boolean enableGesture() {
        return false;
    }

    @Override
    protected boolean isUseToolbar() {
        return false;
    }

    @Override
    public boolean hasWebView() {
        // True only while tab 1 is selected.
        return TabFactory.currentIndex == 1;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void replaceFragment(BaseFragment fragment, BaseFragment to) {
        // A fragment that is not the current tab's is only dropped from any slot holding it, so
        // that tab is built fresh when next selected; nothing is destroyed or attached.
        if (currentTabHolder() == null || currentTabHolder().fragment != fragment) {
            for (int i = 0; i < tabHolders.length; i++) {
                if (tabHolders[i] != null && tabHolders[i].fragment == fragment) {
                    tabHolders[i] = null;
                }
            }
            return;
        }
        // Otherwise the old fragment is paused and stopped if showing, then destroyed, and the new
        // one takes its place in the same holder with no saved state; the holder's userName and
        // savedState are kept.
        if (isShowing()) {
            fragment.onPause();
            fragment.onStop();
        }
        fragment.onDestroy();
        currentTabHolder().fragment = to;
        to.setCoverFragmentManager(getCoverFragmentManager());
        Util.setField(to, "mParentFragment", this);
        Util.setField(to, "mHost", new TabFragmentHost(this, getActivity(), null, 0));
        to.onAttach(getActivity());

        to.onCreate(null);
        View view = to.onCreateView(to.getLayoutInflater(), tabLayout, null);
        if (view.getParent() == null) {
            view = ViewWrapper.wrap(view);
        }

        Util.setField(to, "mView", view);

        to.onViewCreated(view, null);
        to.onActivityCreated(null);

        to.setParentCallbak(this);

        // If the new view already has a parent, the old view is removed unless it is the same
        // view, and the new one is made visible.
        if (view.getParent() != null) {
            if (fragment.getView() != view) {
                tabLayout.removeView(fragment.getView());
            }
            view.setVisibility(View.VISIBLE);
        } else {
            if (view.getLayoutParams() == null) {
                view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
            // The old view is removed and the new view is added in its place.
            tabLayout.removeView(fragment.getView());
            tabLayout.addView(view, 0);
        }

        // Started and resumed only while this fragment is showing, as in switchTab.
        if (isShowing()) {
            to.onStart();
            to.onResume();
        }
    }

    @Override
    public String getEventPageName() {
        // Event names and keys come from the current tab when one exists.
        TabHolder tab = currentTabHolder();
        if (tab != null) {
            return tab.fragment.getEventPageName();
        }
        return super.getEventPageName();
    }

    @Override
    public String getEventPageKey() {
        TabHolder tab = currentTabHolder();
        if (tab != null) {
            return tab.fragment.getEventPageKey();
        }
        return super.getEventPageKey();
    }


    /**
     * Record for one tab slot: the attached fragment, the Bundle from its last hide, and the user
     * name loadForCurrentUser compares.
     */
    static class TabHolder {
        BaseFragment fragment;
        Bundle savedState;
        /** The user whose page a web tab shows. */
        String userName;
    }
}
