/*
 * Puts Page fragments on a CoverFragmentManager over a plain FragmentActivity and checks the stack
 * through a shared log of lifecycle calls. Each test gets a fresh activity and a manager that has
 * already been started and resumed, so pages resume as soon as they are started. Page records its
 * resume, pause and destroy, can be told to keep a back press, and stores any result it receives,
 * so tests can assert both the order of calls and where results go.
 */
package com.torbedor.iReader.ui.fragment.base;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.torbedor.iReader.ui.presenter.BasePresenter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The page stack: only the top page is in front, back closes covers down to the bottom page,
 * and a closed cover's result goes to the page below.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = Application.class)
public class CoverFragmentManagerTest {

    public static class Page extends BaseFragment<BasePresenter> {
        final String name;
        final List<String> log;
        boolean consumeBack;
        /**
         * Stays -1 until onFragmentResult is called.
         */
        int resultRequest = -1;
        int resultCode;

        /**
         * Public and without arguments so the framework can create the fragment again by
         * reflection; it then logs to a list of its own.
         */
        public Page() {
            this("", new ArrayList<String>());
        }

        Page(String name, List<String> log) {
            this.name = name;
            this.log = log;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // An empty frame is enough, since the tests look at the stack and not at content.
            return new FrameLayout(getActivity());
        }

        @Override
        public void onResume() {
            super.onResume();
            log.add(name + ".resume");
        }

        @Override
        public void onPause() {
            super.onPause();
            log.add(name + ".pause");
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            log.add(name + ".destroy");
        }

        @Override
        public boolean onBackPress() {
            // True keeps the back press, so the manager leaves this page open.
            return consumeBack;
        }

        @Override
        protected void onFragmentResult(int requestCode, int resultCode, Intent data) {
            resultRequest = requestCode;
            this.resultCode = resultCode;
        }
    }

    private FragmentActivity activity;
    private CoverFragmentManager manager;
    private final List<String> log = new ArrayList<String>();

    @Before
    public void setUp() {
        org.robolectric.android.controller.ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class);
        // The theme has to be set before setup, since setup creates the activity's views.
        controller.get().setTheme(android.support.v7.appcompat.R.style.Theme_AppCompat_Light);
        activity = controller.setup().get();
        manager = new CoverFragmentManager(activity);
        // Starting and resuming the manager first means a page it starts is resumed at once.
        manager.onStart();
        manager.onResume();
    }

    @Test
    public void coverPausesPageBelowAndBackReturnsToIt() {
        FrameLayout content = new FrameLayout(activity);
        activity.setContentView(content);
        Page base = new Page("base", log);
        Page cover = new Page("cover", log);
        // Only the bottom page is given a container, content; the pages after it cover it without
        // one.
        manager.startFragment(base, content);
        manager.startFragment(cover);

        assertSame(cover, manager.getTopFragment());
        assertSame(base, manager.getFragmentByLastIndex(1));
        assertTrue(manager.isCoverViewShow());
        assertTrue(cover.isShowing());
        assertFalse(base.isShowing());
        assertSame(activity, cover.getActivity());

        log.clear();
        assertTrue(manager.onBackPress());
        assertEquals(1, manager.getFragmentCount());
        assertSame(base, manager.getTopFragment());
        assertTrue(base.isShowing());
        // The cover is paused and destroyed before the page below resumes.
        assertEquals("[cover.pause, cover.destroy, base.resume]", log.toString());

        // The bottom page is left to the activity.
        assertFalse(manager.onBackPress());
        assertEquals(1, manager.getFragmentCount());
    }

    public static class TitledPage extends Page {
        /**
         * Counts how often the toolbar is assembled, which should be once.
         */
        int assembled;

        TitledPage(List<String> log) {
            super("titled", log);
        }

        @Override
        protected boolean isUseToolbar() {
            return true;
        }

        @Override
        public void assembleToolbar() {
            assembled++;
            // mToolbar already exists when assembleToolbar runs.
            mToolbar.setTitle("notes");
        }
    }

    @Test
    public void pageAskingForToolbarGetsOneAboveItsContent() {
        TitledPage page = new TitledPage(log);
        manager.startFragment(new Page("base", log));
        manager.startFragment(page);
        assertEquals(1, page.assembled);
        // The toolbar is the first child of the page's view, above its content.
        assertSame(page.mToolbar, ((ViewGroup) page.getView()).getChildAt(0));
    }

    @Test
    public void pageThatHandlesBackStaysOpen() {
        Page base = new Page("base", log);
        Page cover = new Page("cover", log);
        cover.consumeBack = true;
        manager.startFragment(base);
        manager.startFragment(cover);
        // The manager reports the press as handled, yet the cover stays on top.
        assertTrue(manager.onBackPress());
        assertSame(cover, manager.getTopFragment());
    }

    @Test
    public void closedCoverSendsResultToPageBelow() {
        Page base = new Page("base", log);
        Page cover = new Page("cover", log);
        manager.startFragment(base);
        // The request code is set before the cover starts; after finish, that code and the result
        // reach base's onFragmentResult and base is on top again.
        cover.setRequestCode(8465);
        manager.startFragment(cover);
        cover.setResult(Activity.RESULT_OK, null);
        cover.finish();
        assertEquals(8465, base.resultRequest);
        assertEquals(Activity.RESULT_OK, base.resultCode);
        assertSame(base, manager.getTopFragment());
    }

    @Test
    public void clearTopKeepsOnlyBottomPage() {
        Page base = new Page("base", log);
        Page a = new Page("a", log);
        Page b = new Page("b", log);
        manager.startFragment(base);
        manager.startFragment(a);
        manager.startFragment(b);
        log.clear();
        manager.clearTop();
        assertEquals(1, manager.getFragmentCount());
        assertSame(base, manager.getTopFragment());
        // b, the page in front, is paused and destroyed; a, already covered by b, logs no pause
        // here, only a destroy; then base resumes.
        assertEquals("[b.pause, b.destroy, a.destroy, base.resume]", log.toString());
    }
}
