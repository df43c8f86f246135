package com.torbedor.iReader.bookshelf.ui;

import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.bookshelf.ui.fragment.BookShelfFragment;
import com.torbedor.iReader.ui.fragment.WebFragment;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.read.iReader.plugin.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 主界面底部TAB配置
 */
public final class MainTabConfig {

    private MainTabConfig() {
    }

    /**
     * The bottom tabs of the shelf screen: 0 bookshelf, 1 bookstore, 2 me. MainTabFragment keeps
     * the selected position in currentIndex.
     */
    public static final class TabFactory {
        public static final int TAB_BOOKSHELF = 0;
        public static final int TAB_BOOKSTORE = 1;
        public static final int TAB_ME = 2;
        public static final int TAB_COUNT = 3;

        /** 当前选中的TAB, -1 表示还未选中 */
        public static int currentIndex = -1;
        /** TAB type of the selected tab, used for the status bar theme */
        public static int currentTab = TAB_BOOKSHELF;

        private static List<TabInfo> sTabInfos;

        private TabFactory() {
        }

        public static synchronized List<TabInfo> getTabInfos() {
            if (sTabInfos == null) {
                List<TabInfo> infos = new ArrayList<TabInfo>(TAB_COUNT);
                infos.add(new TabInfo(TAB_BOOKSHELF, android.R.drawable.ic_menu_agenda,
                        android.R.drawable.ic_menu_agenda, R.string.tab_bookshelf));
                infos.add(new TabInfo(TAB_BOOKSTORE, android.R.drawable.ic_menu_search,
                        android.R.drawable.ic_menu_search, R.string.tab_bookstore));
                infos.add(new TabInfo(TAB_ME, android.R.drawable.ic_menu_myplaces,
                        android.R.drawable.ic_menu_myplaces, R.string.tab_me));
                sTabInfos = Collections.unmodifiableList(infos);
            }
            return sTabInfos;
        }

        public static List<TabInfo> getTabs() {
            return getTabInfos();
        }

        /**
         * A new fragment for the tab at position index; the shelf for any position that is not a
         * web tab.
         */
        public static BaseFragment createFragment(int index) {
            int tabType = index >= 0 && index < TAB_COUNT ? getTabInfos().get(index).tabType : TAB_BOOKSHELF;
            switch (tabType) {
                case TAB_BOOKSTORE:
                case TAB_ME:
                    return WebFragment.newInstance(getTabUrl(index));
                default:
                    return new BookShelfFragment();
            }
        }

        /** The page of the web tab at position index, for the user signed in now. */
        public static String getTabUrl(int index) {
            return URL.appendURLParam(getTabInfos().get(index).tabType == TAB_BOOKSTORE ? URL.URL_MARKET : URL.URL_USER_INFOR);
        }

        public static boolean isBookShelfTabSelected() {
            return currentIndex == TAB_BOOKSHELF;
        }

        public static class TabInfo {
            public final int tabType;
            public final int iconResId;
            public final int selectedIconResId;
            public final int titleResId;

            public TabInfo(int tabType, int iconResId, int selectedIconResId, int titleResId) {
                this.tabType = tabType;
                this.iconResId = iconResId;
                this.selectedIconResId = selectedIconResId;
                this.titleResId = titleResId;
            }
        }
    }

    /**
     * Runs once the channel message has gone out: bit 1 of oldUsrAndFirstShow records that the
     * first message was sent, so ActivityBookShelf sends "N" from then on.
     */
    public static class ChannelCallback implements Runnable {
        public static final String KEY_OLD_USER_FIRST_SHOW = "oldUsrAndFirstShow";

        @Override
        public void run() {
            int flags = SPHelperTemp.getInstance().getInt(KEY_OLD_USER_FIRST_SHOW, 0);
            SPHelperTemp.getInstance().setInt(KEY_OLD_USER_FIRST_SHOW, flags | 2);
        }
    }
}
