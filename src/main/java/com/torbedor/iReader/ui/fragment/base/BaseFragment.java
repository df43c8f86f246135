/*
 * Base for pages whose lifecycle is driven by CoverFragmentManager or by a parent fragment. It
 * forwards most lifecycle callbacks to an optional presenter, each after the superclass call. It
 * lazily builds a HandlerMessageHelper whose Handler sends messages back to the presenter, and it
 * finds or adds a toolbar once the view exists. Pages return results the way activities do:
 * setResult stores a code and an Intent, and finish either pops the page off the manager's stack
 * or gives that result to the Activity and closes it. Many hooks return neutral defaults, so
 * subclasses override only what they need.
 */
package com.torbedor.iReader.ui.fragment.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.torbedor.iReader.app.HandlerMessageHelper;
import com.torbedor.iReader.theme.listener.OnThemeChangedListener;
import com.torbedor.iReader.toolbar.IToolbar;
import com.torbedor.iReader.toolbar.ToolbarFactory;
import com.torbedor.iReader.toolbar.ZYToolbar;
import com.torbedor.iReader.ui.presenter.BasePresenter;
import com.torbedor.iReader.ui.view.widget.dialog.helper.ListDialogHelper;
import com.torbedor.iReader.ui.window.WindowControl;
import com.torbedor.iReader.ui.view.BaseView;

/**
 * 页面Fragment基类：由CoverFragmentManager（或父Fragment）手动驱动生命周期，
 * 持有Presenter、消息Handler和标题栏
 */
public class BaseFragment<P extends BasePresenter> extends Fragment implements Handler.Callback, OnThemeChangedListener, IToolbar, BaseView {

    /**
     * The presenter is optional, and every forwarding call below checks it for null, so a page can
     * run without one.
     */
    public P mPresenter;
    protected ZYToolbar mToolbar;
    /**
     * Set in onAttach from the host Activity; null before attach.
     */
    public WindowControl mControl;
    public ListDialogHelper mListDialogHelper;
    /** 页内的评论输入框（ZyEditorView），由ZyEditorHelper按需创建并加到页面上 */
    public View mEditorView;

    /**
     * Created lazily, by onAttach or getHandler, once an Activity exists. Pause, resume, destroy
     * and activity results are relayed to it.
     */
    private HandlerMessageHelper mHandlerMessageHelper;
    /**
     * When this is unset, getCoverFragmentManager falls back to the Activity.
     */
    private CoverFragmentManager mCoverFragmentManager;
    private BaseFragment mParentCallback;
    /**
     * True between onResume and onPause, and cleared again in onDestroy.
     */
    private boolean mIsShowing;

    /**
     * The defaults match an Activity's: no request code (-1), and RESULT_CANCELED with no data
     * until setResult is called.
     */
    private int mRequestCode = -1;
    private int mResultCode = Activity.RESULT_CANCELED;
    private Intent mResultData;

    public void setPresenter(P presenter) {
        mPresenter = presenter;
    }

    public P getPresenter() {
        return mPresenter;
    }

    public void setCoverFragmentManager(CoverFragmentManager manager) {
        mCoverFragmentManager = manager;
    }

    /**
     * Prefers a manager set explicitly, then one the Activity exposes as a
     * CoverFragmentManagerDelegate. It returns null when neither exists, as before attach.
     */
    public CoverFragmentManager getCoverFragmentManager() {
        if (mCoverFragmentManager != null) {
            return mCoverFragmentManager;
        }
        Activity activity = getActivity();
        if (activity instanceof CoverFragmentManager.CoverFragmentManagerDelegate) {
            return ((CoverFragmentManager.CoverFragmentManagerDelegate) activity).getCoverFragmentManager();
        }
        return null;
    }

    /**
     * 作为子页面时的父页面（如主页tab）
     */
    public void setParentCallbak(BaseFragment parent) {
        mParentCallback = parent;
    }

    public BaseFragment getParentCallbak() {
        return mParentCallback;
    }

    protected HandlerMessageHelper onCreateHandlerMessager() {
        return new HandlerMessageHelper<BaseFragment>(getActivity(), this, this);
    }

    /**
     * Returns null while no Activity is attached. Whichever of this and onAttach runs first after
     * attach builds the helper, and later calls reuse it.
     */
    public Handler getHandler() {
        if (mHandlerMessageHelper == null && getActivity() != null) {
            mHandlerMessageHelper = onCreateHandlerMessager();
        }
        return mHandlerMessageHelper == null ? null : mHandlerMessageHelper.getHandler();
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Reports the message as unhandled (false) when there is no presenter or the presenter
        // declines it.
        return mPresenter != null && mPresenter.handleMessage(msg);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (mHandlerMessageHelper == null && getActivity() != null) {
            mHandlerMessageHelper = onCreateHandlerMessager();
        }
        if (getActivity() != null) {
            mControl = WindowControl.getWindowControl(getActivity());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mPresenter != null) {
            mPresenter.onCreate(savedInstanceState);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The toolbar is found or added before the presenter's onViewCreated, so mToolbar is
        // already set when the presenter sees the view.
        initToolbar(view);
        if (mPresenter != null) {
            mPresenter.onViewCreated(view, savedInstanceState);
        }
    }

    /**
     * 页面内容上面加一条标题栏（isUseToolbar且布局里没有标题栏时）
     */
    ViewGroup wrapWithToolbar(View content) {
        LinearLayout layout = new LinearLayout(content.getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(new ZYToolbar(content.getContext()), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The toolbar keeps its natural height, while the content's zero height and weight of 1
        // make it fill all the remaining space.
        layout.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        return layout;
    }

    private void initToolbar(View view) {
        // A toolbar already in the layout wins. A new one is made only when isUseToolbar is true
        // and the root is a ViewGroup.
        mToolbar = ToolbarFactory.findToolbar(view);
        if (mToolbar == null && isUseToolbar() && view instanceof ViewGroup) {
            mToolbar = new ZYToolbar(view.getContext());
            ViewGroup group = (ViewGroup) view;
            // In a LinearLayout, index 0 puts the toolbar above the content. Other containers get
            // it appended after their children; a FrameLayout, for example, draws it over the
            // content at the top.
            if (group instanceof LinearLayout) {
                group.addView(mToolbar, 0, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            } else {
                group.addView(mToolbar, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        }
        if (mToolbar != null) {
            // Binding runs for found and created toolbars alike.
            ToolbarFactory.bind(mToolbar, this);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (mPresenter != null) {
            mPresenter.onActivityCreated(savedInstanceState);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mPresenter != null) {
            mPresenter.onStart();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set before the helper and presenter hear onResume, so isShowing is already true inside
        // their callbacks.
        mIsShowing = true;
        if (mHandlerMessageHelper != null) {
            mHandlerMessageHelper.onResume();
        }
        if (mPresenter != null) {
            mPresenter.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cleared before the helper and presenter hear onPause, so isShowing is already false
        // inside their callbacks.
        mIsShowing = false;
        if (mHandlerMessageHelper != null) {
            mHandlerMessageHelper.onPause();
        }
        if (mPresenter != null) {
            mPresenter.onPause();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mPresenter != null) {
            mPresenter.onStop();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mPresenter != null) {
            mPresenter.onDestroyView();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mIsShowing = false;
        if (mPresenter != null) {
            mPresenter.onDestroy();
        }
        // The helper is destroyed after the presenter, so the presenter's onDestroy still runs
        // with the helper in place.
        if (mHandlerMessageHelper != null) {
            mHandlerMessageHelper.onDestroy();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mPresenter != null) {
            mPresenter.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The helper sees activity results before the presenter does.
        if (mHandlerMessageHelper != null) {
            mHandlerMessageHelper.onActivityResult(requestCode, resultCode, data);
        }
        if (mPresenter != null) {
            mPresenter.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * 是否在前台显示（onResume与onPause之间）
     */
    public boolean isShowing() {
        return mIsShowing;
    }

    /**
     * 返回键，返回true表示已处理
     */
    public boolean onBackPress() {
        return false;
    }

    public boolean onMenuOpened() {
        return false;
    }

    public boolean dispatchKeyEvent(KeyEvent event) {
        return false;
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return false;
    }

    public boolean dispatchTouchEvent(MotionEvent event) {
        return false;
    }

    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }

    /**
     * 是否允许手势返回
     */
    protected boolean enableGesture() {
        return true;
    }

    public boolean isEnableGesture() {
        return enableGesture();
    }

    /**
     * The default is false: a toolbar appears only if the layout has one or a subclass overrides
     * this.
     */
    protected boolean isUseToolbar() {
        return false;
    }

    /**
     * 进出场动画，0为无动画
     */
    protected int onCreateAnimation(boolean enter) {
        return 0;
    }

    int getAnimation(boolean enter) {
        return onCreateAnimation(enter);
    }

    /**
     * 页面键，同一页面的不同实例以此区分
     */
    protected String getKey() {
        return null;
    }

    public String getFragmentKey() {
        return getKey();
    }

    public boolean canRecyle() {
        return true;
    }

    public boolean hasWebView() {
        return false;
    }

    /**
     * 页面的软键盘模式（WindowManager.LayoutParams.SOFT_INPUT_*）
     */
    public int getInputMode() {
        return android.view.WindowManager.LayoutParams.SOFT_INPUT_ADJUST_UNSPECIFIED;
    }

    public String getEventPageName() {
        return "";
    }

    public String getEventPageKey() {
        return "";
    }

    public String getEventPageUrl() {
        String name = getEventPageName();
        String key = getEventPageKey();
        // An empty key gives just the name; for example, name "book" with key "12" gives
        // "book?12".
        return TextUtils.isEmpty(key) ? name : name + "?" + key;
    }

    @Override
    public void onThemeChanged(boolean isNight) {
        if (mToolbar != null) {
            mToolbar.onThemeChanged(isNight);
        }
    }

    @Override
    public void assembleToolbar() {
    }

    @Override
    public boolean onToolMenuItemClick(MenuItem item) {
        return false;
    }

    @Override
    public void onNavigationClick(View view) {
        // The toolbar's navigation button closes the page through finish.
        finish();
    }

    /**
     * 页面中的子Fragment被替换，由含子页面的Fragment实现
     */
    public void replaceFragment(BaseFragment fragment, BaseFragment to) {
    }

    public void setRequestCode(int requestCode) {
        mRequestCode = requestCode;
    }

    public int getRequestCode() {
        return mRequestCode;
    }

    public void setResult(int resultCode) {
        // Also clears any result Intent set before.
        setResult(resultCode, null);
    }

    public void setResult(int resultCode, Intent data) {
        mResultCode = resultCode;
        mResultData = data;
    }

    int getResultCode() {
        return mResultCode;
    }

    Intent getResultData() {
        return mResultData;
    }

    /**
     * 盖在本页上的页面关闭时回传结果
     */
    protected void onFragmentResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Package-level entry point that lets this package deliver a covering page's result without
     * making onFragmentResult public.
     */
    void dispatchFragmentResult(int requestCode, int resultCode, Intent data) {
        onFragmentResult(requestCode, resultCode, data);
    }

    /**
     * 关闭本页：在页面栈中时出栈，是栈底或不在栈中时关闭Activity，本页的结果作为Activity的结果
     */
    public void finish() {
        CoverFragmentManager manager = getCoverFragmentManager();
        // Only a page above the bottom of the stack (index greater than 0) is popped. A page at
        // index 0 or below, or one with no manager, closes the Activity instead.
        if (manager != null && manager.indexOf(this) > 0) {
            manager.finishFragment(this);
        } else if (getActivity() != null) {
            // The stored result becomes the Activity's result, so it is RESULT_CANCELED with no
            // data when setResult was never called.
            getActivity().setResult(mResultCode, mResultData);
            getActivity().finish();
        }
    }
}
