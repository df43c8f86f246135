/*
 * Keeps a stack of BaseFragment pages on one Activity and drives their lifecycle by hand. attach
 * sets the support Fragment's host, added flag and view through reflection, then runs onAttach
 * through onActivityCreated; destroy runs the teardown calls and removes the view, after an exit
 * animation when asked. mState follows the Activity through onStart, onResume, onPause and onStop,
 * and moveUp and moveDown use it so the Activity's lifecycle calls reach only the top page.
 * Starting a page moves the old top down before the new one is attached and moved up; finishing
 * the top page does the reverse and hands its result to the page beneath. A night view, if set, is
 * raised above the pages after each change.
 */
package com.torbedor.iReader.ui.fragment.base;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.torbedor.iReader.toolbar.ToolbarFactory;

import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * 一个Activity上的页面栈。栈底页面放在给定的容器里，之后启动的页面盖在内容区上面；
 * 只有栈顶页面处于前台，Activity的生命周期、按键和返回都交给栈顶页面。
 * 页面不经FragmentManager事务，由本类挂上宿主并依次调用生命周期。
 */
public class CoverFragmentManager {

    /**
     * Lets the object that holds a manager hand it out.
     */
    public interface CoverFragmentManagerDelegate {
        CoverFragmentManager getCoverFragmentManager();
    }

    /**
     * Ordered so that the >= tests in moveUp and moveDown pick the callbacks: STARTED or above
     * needs onStart and onStop, RESUMED also needs onResume and onPause. DESTROYED is below all of
     * them, and startFragment refuses pages in that state.
     */
    private static final int STATE_CREATED = 0;
    private static final int STATE_STARTED = 1;
    private static final int STATE_RESUMED = 2;
    private static final int STATE_DESTROYED = -1;

    private final Activity mActivity;
    /**
     * Bottom page at index 0 and top page at the end; startFragment refuses a page that is already
     * in the list.
     */
    private final ArrayList<BaseFragment> mFragments = new ArrayList<BaseFragment>();
    /**
     * Last Activity state seen; it starts at CREATED, so a page pushed before onStart is only
     * created until onStart arrives.
     */
    private int mState = STATE_CREATED;
    /**
     * Overlay that bringNightViewToFront raises again after each push, replace and post-create.
     */
    private View mNightView;
    /**
     * Manager-wide switch; isGuestureEnable also asks the top page.
     */
    private boolean mGuestureEnable = true;

    public CoverFragmentManager(Activity activity) {
        mActivity = activity;
    }

    /**
     * 盖在Activity内容区上
     */
    public void startFragment(BaseFragment fragment) {
        startFragment(fragment, getContentView(), true);
    }

    public void startFragment(BaseFragment fragment, Activity activity) {
        startFragment(fragment, getContentView(), true);
    }

    /**
     * If the id is not found, or is not a ViewGroup, the content view is used instead. cover is
     * false, so the page below stays visible.
     */
    public void startFragment(BaseFragment fragment, int containerId) {
        View container = mActivity.getWindow().getDecorView().findViewById(containerId);
        startFragment(fragment, container instanceof ViewGroup ? (ViewGroup) container : getContentView(), false);
    }

    /**
     * cover is false, so the page below keeps its visibility.
     */
    public void startFragment(BaseFragment fragment, ViewGroup container) {
        startFragment(fragment, container, false);
    }

    private ViewGroup getContentView() {
        // 不经Activity.findViewById：ActivityBase对android.R.id.content返回栈顶页面的View
        return (ViewGroup) mActivity.getWindow().getDecorView().findViewById(android.R.id.content);
    }

    /**
     * Null, a page already in the stack, or any call after onDestroy does nothing. The old top is
     * paused and stopped before the new page is created. The page below is hidden only after the
     * new view is in place, and only when cover is set. The new page is started and resumed only
     * as far as mState allows.
     */
    private void startFragment(BaseFragment fragment, ViewGroup container, boolean cover) {
        if (fragment == null || mState == STATE_DESTROYED || mFragments.contains(fragment)) {
            return;
        }
        BaseFragment below = getTopFragment();
        if (below != null) {
            moveDown(below);
        }
        mFragments.add(fragment);
        // An index of -1 appends the view as the last child, so it draws above the pages already
        // in that container.
        View view = attach(fragment, container, -1);
        // The page below is hidden rather than removed, so its view keeps its state and
        // finishFragment can show it again.
        if (below != null && cover && below.getView() != null) {
            below.getView().setVisibility(View.INVISIBLE);
        }
        moveUp(fragment);
        // getAnimation(true) supplies the enter animation; 0, or a resource that fails to load,
        // gives no animation.
        startAnimation(view, fragment.getAnimation(true));
        // The new view was added last, so the night view is raised again to stay above it.
        bringNightViewToFront();
    }

    /**
     * 把from换成to，放在from原来的位置
     */
    public void replaceFragment(BaseFragment from, BaseFragment to) {
        int index = mFragments.indexOf(from);
        // When the page is not in this stack, the call goes to its parent page if that parent is a
        // BaseFragment; otherwise nothing happens.
        if (index < 0) {
            Fragment parent = from == null ? null : from.getParentFragment();
            if (parent instanceof BaseFragment) {
                ((BaseFragment) parent).replaceFragment(from, to);
            }
            return;
        }
        View fromView = from.getView();
        // The new view takes the old view's parent and child index, so it keeps the same place in
        // drawing order. With no old view, it is appended to the content view.
        ViewGroup container = fromView != null && fromView.getParent() instanceof ViewGroup ? (ViewGroup) fromView.getParent() : getContentView();
        int viewIndex = fromView == null ? -1 : container.indexOfChild(fromView);
        // Only a top page is paused and stopped, and only its replacement is started. A
        // replacement below the top stays stopped and gets a hidden view.
        boolean top = index == mFragments.size() - 1;
        if (top) {
            moveDown(from);
        }
        // Passing false skips the exit animation, so the old view is removed at once and viewIndex
        // points at the slot it left. For example, an old view at child 2 is removed, and the new
        // view is inserted back at 2.
        destroy(from, false);
        mFragments.set(index, to);
        attach(to, container, viewIndex);
        if (top) {
            moveUp(to);
        } else if (to.getView() != null) {
            to.getView().setVisibility(View.INVISIBLE);
        }
        bringNightViewToFront();
    }

    public void finishFragment(BaseFragment fragment) {
        finishFragment(fragment, true);
    }

    /**
     * Same call as finishFragment(fragment); both use the exit animation.
     */
    public void finishFragmentWithAnimation(BaseFragment fragment) {
        finishFragment(fragment, true);
    }

    /**
     * 关闭一个页面；是栈顶时下面的页面回到前台并收到它的结果
     */
    public void finishFragment(BaseFragment fragment, boolean anim) {
        // A page that is not in this stack is ignored.
        int index = mFragments.indexOf(fragment);
        if (index < 0) {
            return;
        }
        // Only a top page is paused and stopped here; a page below was already stopped when it was
        // covered.
        boolean top = index == mFragments.size() - 1;
        if (top) {
            moveDown(fragment);
        }
        // The page is removed from the list before destroy, so getTopFragment no longer returns it
        // while its teardown callbacks run.
        mFragments.remove(index);
        // With anim set, the view stays in its parent until the exit animation ends.
        destroy(fragment, anim);
        if (top) {
            BaseFragment newTop = getTopFragment();
            if (newTop != null) {
                // This view was hidden when the page was covered, so it is shown again before the
                // page is moved up.
                if (newTop.getView() != null) {
                    newTop.getView().setVisibility(View.VISIBLE);
                }
                // A request code of -1 skips the result. Otherwise the codes and data are
                // delivered before the new top is started and resumed.
                if (fragment.getRequestCode() != -1) {
                    newTop.dispatchFragmentResult(fragment.getRequestCode(), fragment.getResultCode(), fragment.getResultData());
                }
                moveUp(newTop);
            }
        }
    }

    /**
     * 关闭栈底之上的所有页面
     */
    public void clearTop() {
        // With only the bottom page, or none, no callbacks run.
        if (mFragments.size() <= 1) {
            return;
        }
        // Only the top page was started, so only it is paused and stopped. The pages are then
        // destroyed from the top down, without animation.
        moveDown(getTopFragment());
        while (mFragments.size() > 1) {
            destroy(mFragments.remove(mFragments.size() - 1), false);
        }
        BaseFragment bottom = mFragments.get(0);
        if (bottom.getView() != null) {
            bottom.getView().setVisibility(View.VISIBLE);
        }
        moveUp(bottom);
    }

    public BaseFragment getTopFragment() {
        return mFragments.isEmpty() ? null : mFragments.get(mFragments.size() - 1);
    }

    public BaseFragment getFragmentByIndex(int index) {
        return index >= 0 && index < mFragments.size() ? mFragments.get(index) : null;
    }

    /**
     * @param lastIndex 0为栈顶，1为栈顶下面一个
     */
    public BaseFragment getFragmentByLastIndex(int lastIndex) {
        // Counts from the top. For example, with 3 pages, lastIndex 0 gives index 2 and lastIndex
        // 1 gives index 1; anything out of range returns null.
        return getFragmentByIndex(mFragments.size() - 1 - lastIndex);
    }

    public int getFragmentCount() {
        return mFragments.size();
    }

    public int indexOf(BaseFragment fragment) {
        return mFragments.indexOf(fragment);
    }

    /**
     * 栈底页面上是否盖着别的页面
     */
    public boolean isCoverViewShow() {
        // True when two or more pages are on the stack.
        return mFragments.size() > 1;
    }

    public void setNightView(View nightView) {
        mNightView = nightView;
        // The view is raised only if it already has a parent; otherwise a later push or replace
        // raises it once it has one.
        bringNightViewToFront();
    }

    public void setGuestureEnable(boolean enable) {
        mGuestureEnable = enable;
    }

    public boolean isGuestureEnable() {
        BaseFragment top = getTopFragment();
        // Both this switch and the top page must allow gestures; with no pages, only the switch
        // counts.
        return mGuestureEnable && (top == null || top.isEnableGesture());
    }

    public void onPostCreate() {
        bringNightViewToFront();
    }

    /**
     * Only the top page hears the Activity's lifecycle, and the pages beneath stay stopped. The
     * stored state lets moveUp bring later pages to the same level.
     */
    public void onStart() {
        mState = STATE_STARTED;
        BaseFragment top = getTopFragment();
        if (top != null) {
            top.onStart();
        }
    }

    public void onResume() {
        mState = STATE_RESUMED;
        BaseFragment top = getTopFragment();
        if (top != null) {
            top.onResume();
        }
    }

    public void onPause() {
        // Pausing sets the state back to STARTED, so a page moved up now gets onStart but not
        // onResume.
        mState = STATE_STARTED;
        BaseFragment top = getTopFragment();
        if (top != null) {
            top.onPause();
        }
    }

    public void onStop() {
        // A stopped Activity maps back to CREATED, so a page pushed now is only created until the
        // next onStart.
        mState = STATE_CREATED;
        BaseFragment top = getTopFragment();
        if (top != null) {
            top.onStop();
        }
    }

    public void onDestroy() {
        // Pages are destroyed from top to bottom without animation. The DESTROYED state then makes
        // startFragment ignore any new page.
        for (int i = mFragments.size() - 1; i >= 0; i--) {
            destroy(mFragments.get(i), false);
        }
        mFragments.clear();
        mState = STATE_DESTROYED;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        BaseFragment top = getTopFragment();
        if (top != null) {
            top.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Every page, not only the top one, is told about multi-window changes.
     */
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        for (int i = 0; i < mFragments.size(); i++) {
            mFragments.get(i).onMultiWindowModeChanged(isInMultiWindowMode);
        }
    }

    /**
     * Key and touch events go only to the top page; with no pages, they return false.
     */
    public boolean dispatchKeyEvent(KeyEvent event) {
        BaseFragment top = getTopFragment();
        return top != null && top.dispatchKeyEvent(event);
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        BaseFragment top = getTopFragment();
        return top != null && top.onKeyDown(keyCode, event);
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        BaseFragment top = getTopFragment();
        return top != null && top.onKeyUp(keyCode, event);
    }

    public boolean dispatchTouchEvent(MotionEvent event) {
        BaseFragment top = getTopFragment();
        return top != null && top.dispatchTouchEvent(event);
    }

    /**
     * 返回键：先交给栈顶页面，未处理且有覆盖页面时关闭栈顶
     */
    public boolean onBackPress() {
        BaseFragment top = getTopFragment();
        if (top == null) {
            return false;
        }
        if (top.onBackPress()) {
            return true;
        }
        // If the top page did not consume back and pages lie below it, the top is finished with
        // animation. The bottom page is never finished here, so false leaves back to the Activity.
        if (mFragments.size() > 1) {
            finishFragment(top, true);
            return true;
        }
        return false;
    }

    /**
     * Takes the place of a FragmentManager transaction. It writes the Fragment's private mHost and
     * mAdded so the page has a host and counts as added, then runs the creation callbacks in order
     * with no saved state.
     */
    private View attach(BaseFragment fragment, ViewGroup container, int viewIndex) {
        fragment.setCoverFragmentManager(this);
        // A new host is made on each attach. Its handler is null, so FragmentHost falls back to a
        // main-looper Handler.
        setField(fragment, "mHost", new FragmentHost(mActivity, null, 0));
        setField(fragment, "mAdded", Boolean.TRUE);
        fragment.onAttach(mActivity);
        fragment.onCreate(null);
        // This must come after mHost is set, because the Fragment gets its inflater from its host.
        LayoutInflater inflater = fragment.getLayoutInflater();
        View view = fragment.onCreateView(inflater, container, null);
        // A page that returns no view gets an empty ViewWrapper to stand in its place.
        if (view == null) {
            view = new ViewWrapper(mActivity);
        } else if (view.getParent() == null) {
            if (fragment.isUseToolbar() && ToolbarFactory.findToolbar(view) == null) {
                view = fragment.wrapWithToolbar(view);
            } else {
                view = FragmentHost.wrapView(view);
            }
        }
        // mView is set through reflection so getView returns this final view, including any
        // wrapper.
        setField(fragment, "mView", view);
        // Only a view without a parent is added, sized to fill the container. -1 appends it, and
        // an index from replaceFragment inserts it at that child position.
        if (view.getParent() == null && container != null) {
            container.addView(view, viewIndex, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        fragment.onViewCreated(view, null);
        fragment.onActivityCreated(null);
        return view;
    }

    /**
     * The lifecycle teardown runs before the view leaves its parent. Pause and stop are not called
     * here, so callers run moveDown first on a top page.
     */
    private void destroy(BaseFragment fragment, boolean anim) {
        final View view = fragment.getView();
        fragment.onDestroyView();
        fragment.onDestroy();
        fragment.onDetach();
        if (view != null && view.getParent() instanceof ViewGroup) {
            final ViewGroup parent = (ViewGroup) view.getParent();
            int res = anim ? fragment.getAnimation(false) : 0;
            Animation animation = loadAnimation(res);
            if (animation != null) {
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation a) {
                    }

                    @Override
                    public void onAnimationEnd(Animation a) {
                        // The removal is posted so the parent is not changed while it is still
                        // drawing the animated child.
                        parent.post(new Runnable() {
                            @Override
                            public void run() {
                                parent.removeView(view);
                            }
                        });
                    }

                    @Override
                    public void onAnimationRepeat(Animation a) {
                    }
                });
                view.startAnimation(animation);
            } else {
                parent.removeView(view);
            }
        }
        // mAdded is cleared last, so the page still counts as added during its teardown callbacks.
        setField(fragment, "mAdded", Boolean.FALSE);
    }

    /** 页面到前台：按Activity当前状态补齐onStart/onResume */
    private void moveUp(BaseFragment fragment) {
        // For example, after onPause mState is STARTED (1), so the page gets onStart only. At
        // RESUMED (2) it gets both calls, and at CREATED (0) it gets neither.
        if (mState >= STATE_STARTED) {
            fragment.onStart();
        }
        if (mState >= STATE_RESUMED) {
            fragment.onResume();
        }
    }

    /** 页面离开前台 */
    private void moveDown(BaseFragment fragment) {
        // Runs in the reverse order of moveUp, with onPause before onStop.
        if (mState >= STATE_RESUMED) {
            fragment.onPause();
        }
        if (mState >= STATE_STARTED) {
            fragment.onStop();
        }
    }

    private void startAnimation(View view, int res) {
        Animation animation = loadAnimation(res);
        if (view != null && animation != null) {
            view.startAnimation(animation);
        }
    }

    private Animation loadAnimation(int res) {
        // A resource id of 0 means no animation, and a resource that fails to load also returns
        // null instead of throwing.
        if (res == 0) {
            return null;
        }
        try {
            return AnimationUtils.loadAnimation(mActivity, res);
        } catch (Exception e) {
            return null;
        }
    }

    private void bringNightViewToFront() {
        // bringToFront makes the view the last child of its own parent, so it draws above pages
        // added to that same parent.
        if (mNightView != null && mNightView.getParent() != null) {
            mNightView.bringToFront();
        }
    }

    private static void setField(Object target, String name, Object value) {
        // Fields are looked up on the support Fragment class, which declares mHost, mAdded and
        // mView, so subclasses make no difference. A failure is printed and ignored, and the field
        // keeps its value.
        Class<?> cls = Fragment.class;
        try {
            Field field = cls.getDeclaredField(name);
            field.setAccessible(true);
            field.set(target, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
