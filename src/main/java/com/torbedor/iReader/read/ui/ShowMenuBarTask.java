/*
 * Toggles the reading menu bar. If the controller says the menu can close, it closes the menu and
 * stops. If the menu cannot open, window 900000004 is closed when showing; otherwise the task
 * gives up. Next it builds a fresh WindowReadMenuBar, copies the old bar's slider range and
 * progress into it and wires the fragment's listeners. Last it shows the bar under id 900000000
 * and sets mNavigationCallback.
 */
package com.torbedor.iReader.read.ui;

import app.statistic.ReadLogUploader;
import com.torbedor.iReader.Platform.Collection.CollectionEventLogger;
import com.torbedor.iReader.app.SystemBarUtil;
import com.torbedor.iReader.app.ui.IMenu;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.ui.presenter.OrderPresenter;
import com.torbedor.iReader.ui.window.WindowReadMenuBar;

class ShowMenuBarTask implements Runnable
{
    final BookBrowserFragment fragment;
    final boolean immersive;

    ShowMenuBarTask(BookBrowserFragment fragment, boolean immersive)
    {
        this.fragment = fragment;
        this.immersive = immersive;
    }

    @Override
    public void run()
    {
        if (fragment.mControl.canCloseMenu())
        {
            fragment.mControl.dissmiss(900000000);
            return;
        }
        if (!fragment.mControl.canOpenMenu())
        {
            if (fragment.mControl.isShowing(900000004))
            {
                fragment.mControl.dissmiss(900000004);
            }
            else
            {
                return;
            }
        }
        // Zeros are used when no earlier bar exists. An old bar with max 120, min 0 and progress
        // 37 passes those same values to the new one.
        int max = 0;
        int min = 0;
        int progress = 0;
        if (fragment.mMenuBar != null)
        {
            max = fragment.mMenuBar.mMaxValue;
            min = fragment.mMenuBar.mMinValue;
            progress = fragment.mMenuBar.mCurProgress;
        }
        int fSize = fragment.configChanger.getRenderConfig().getFontSize();
        fragment.mMenuBar = new WindowReadMenuBar(fragment.getActivity(), fragment.layoutCore, fragment.mBook,
                fSize, fragment.mPresenter.purchaseState, fragment.mPresenter.mOrderInfo);
        fragment.mMenuBar.setProgress(max, min, progress);
        fragment.mMenuBar.isImmersive = immersive;

        // Set from whether the theme name starts with "theme_bg_yejian"; NightModeToggleTask flips
        // the same flag.
        fragment.mIsBookOpened = ConfigMgr.getInstance().getReadConfig().mUseTheme.startsWith("theme_bg_yejian");
        // When the config keeps system bars off while reading, they are shown for the menu.
        // BookMenuBarListener's search branch hides them again.
        if (!ConfigMgr.getInstance().getReadConfig().mEnableShowSysBar)
        {
            SystemBarUtil.setSystemBarEnabled(fragment.tintManager, true);
            fragment.hostActivity.showSystemStatusBar();
            fragment.mMenuBar.setBarPadding(IMenu.MENU_HEAD_HEI);
            fragment.updateStatusBarTint();
        }
        fragment.mMenuBar.setHeaderMenuListener(fragment.mLocalMenuBar);
        fragment.mMenuBar.setChapterListener(fragment.mProgressListener);
        fragment.mMenuBar.setBrightListener(fragment.mProgressChangeListener);
        fragment.mMenuBar.setSettingStyleListener(fragment.mProgressButtonListener);
        fragment.mMenuBar.setListenerWindowStatus(fragment.mWindowStatusListener);
        fragment.mMenuBar.setFontLisener(fragment.mTextSlideListener);
        fragment.mMenuBar.setIWindowMenu(fragment.mWindowMenu);
        // Once addShelfChecked is set by menuId 18 in BookMenuBarListener, the add-to-shelf button
        // stays hidden.
        fragment.mMenuBar.setAddBkVisible(fragment.addShelfChecked ? false: fragment.shouldRedirectToShelf());

        fragment.mControl.show(900000000, fragment.mMenuBar);

        ReadLogUploader.attachTouchListener(fragment.mMenuBar.getHeaderMoreView(), fragment.mReadStatTracker);

        fragment.mNavigationCallback = new MenuBarNavigationCallback(this);
        CollectionEventLogger.logShow(fragment, fragment.getBookIdText(), "a_buy", "\u8d2d\u4e70");
    }
}
