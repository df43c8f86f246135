/*
 * Editing bar docked under the content that pairs a ZyEditText with a panel sized to the soft
 * keyboard, lets the user switch between typing and emoticons, and hands text, image and book
 * actions to an IInteractListener. An initControlBar method must run first; until then
 * controlBarMode stays -1 and setVisibility keeps the view GONE. Showing it enters state 2 and
 * sizes the panel; a global-layout listener then measures window shrinkage in
 * updateKeyboardHeight, stores the keyboard height in ZyEditorHelper and notifies the IUIListener.
 * The host must forward onPause, onResume, multi-window and configuration changes so tracking
 * pauses, drafts are saved and heights are recomputed.
 */
package com.torbedor.iReader.ui.view.widget.editor;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Build;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.reject.VersionCode;
import com.torbedor.iReader.tools.NavigationBarUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.ui.view.widget.editor.bean.BookInsertInfo;
import com.torbedor.iReader.ui.view.widget.editor.bean.EmotInfo;
import com.torbedor.iReader.ui.view.widget.editor.bean.EmotPackInfo;
import com.torbedor.iReader.ui.view.widget.editor.emot.ZyEditorEmotView;
import com.torbedor.iReader.ui.view.widget.editor.emot.ZyEditorUiUtil;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.HttpNetListener;
import com.torbedor.read.iReader.plugin.R;

import org.json.JSONObject;

public class ZyEditorView extends FrameLayout implements View.OnClickListener {

    // 控制条容器的形式
    private static final int MODE_FULLSCREEN = 1;
    /**
     * Value 1 is the full-screen bar built around a caller-owned ZyEditText, 2 the inline bar
     * using the layout's own text field, and -1 (set in init) means neither initControlBar has run
     * yet.
     */
    private static final int MODE_WITH_EDIT = 2;

    /**
     * Bottom margin in dp, converted to pixels in applyHeight, given to the inline control bar
     * when applyHeight receives -1.
     */
    private static final int BOTTOM_MARGIN_DP = 400;
    /**
     * One dp in pixels; init adds it to the navigation height and computeStatusBarOffset subtracts
     * it again, so an offset is only taken when the navigation bar is taller than this divider.
     */
    private static final int DIVIDER_HEIGHT = Util.dipToPixel2(1);

    // 最大输入字数
    int maxLength;

    /**
     * Used only for entrance 99: when non-empty it replaces the count label's text and is the
     * message passed to setMaxLength.
     */
    @VersionCode(750)
    private String limitText; //限制输入提示文字

    int textColorSecondary;
    int textColorWarning;
    /**
     * Tint marking an insert button as unavailable: the image button carries it from setup until
     * authorisation, and either button carries it while its limit is reached.
     */
    private int colorSelected;

    // 导航栏高度
    private int navigationHeight;

    //-- views
    private Context context;
    /**
     * Fetched lazily from the application context by showKeyboard or hideKeyboard, whichever runs
     * first.
     */
    InputMethodManager inputMethodManager;
    /**
     * Package-private so BackKeyListener and RefocusRunnable can reach it; in full-screen mode the
     * caller supplies it, in inline mode it comes from the inflated layout.
     */
    ZyEditText editText;
    /**
     * Its layout height is what the whole class checks to tell whether the panel area is open:
     * greater than 0 means open, 0 means collapsed.
     */
    ZyEditorEmotView emotView;
    private View controlBar;
    ImageView insertImgButton;
    private ImageView insertBookButton;
    private View styleButton;
    private ImageView boldButton;
    private ImageView redButton;
    ImageView switchButton;
    /**
     * Stays null for a full-screen bar set up without priority, so every use checks for null
     * first.
     */
    TextView submitButton;
    private View adjustStub;   // 点击这个关闭编辑view
    /**
     * Stays null for inline bars with entrance 3 and for entrance 99 with a limit text; the text
     * watcher then skips the count update.
     */
    TextView countText;

    /**
     * Seeded from ZyEditorHelper in init and overwritten by applyHeight with whatever height it
     * applies, including 0.
     */
    private int keyboardHeight;   // 键盘高度
    /**
     * Reset to 0 in landscape or multi-window, and cleared when a layout pass grows the window by
     * exactly this many pixels.
     */
    private int statusBarOffset; // 用（navHeight-divider）作为偏移
    private String lastHint;  // 暂时保存历史hint
    /**
     * Cleared on every showing so IUIListener.show is called at most once per showing.
     */
    private boolean uiShown; //控制条是否已经展示

    // 窗口高度记录与分屏状态
    private int prevWindowHeight;
    /**
     * Holds prevWindowHeight while multi-window is active, because applyHeight resets
     * prevWindowHeight to 0; it is copied back on leaving multi-window.
     */
    private int savedBottomHeight;
    private boolean inMultiWindow;

    // 业务数据传递
    private String bEventSource;
    private String bEventPage;
    /**
     * Caller code that selects behaviour: 1 enables image, book and style tools, 3 switches the
     * submit label, limit message and count display, 98 shows only the book tool, and 99 allows
     * custom submit and limit texts.
     */
    private int entrance;
    int controlBarMode;

    private ZyEditorHelper.IInteractListener interactListener;
    private ZyEditorHelper.IUIListener uiListener;

    // 图片授权使用
    private HttpChannel authRequester;
    boolean imgAuthorized;   // 图片授权
    String imgAuthTip;  // 无授权提示
    /**
     * Blocks a second auth request while one is pending; the response handler clears it before
     * parsing, even for an empty result.
     */
    boolean authRequested;   // 是否请求授权

    // 监听布局变化，计算键盘高度
    private ViewTreeObserver layoutObserver;
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;

    /**
     * Holds STATE_KEYBOARD (1) or STATE_EMOT (2). applyState shows the emoticon panel and hides
     * the keyboard for 1, and requests the soft keyboard for 2. BackKeyListener compares against
     * the raw numbers.
     */
    int state;   // 状态，是显示键盘还是Emot
    private static final int STATE_KEYBOARD = 0x1;
    private static final int STATE_EMOT = 0x2;

    //是否在activity onpause与onresume之间
    private boolean resumePending;

    // 供同包监听器类调用私有方法
    static void callApplyState(ZyEditorView view, int state) {
        view.applyState(state);
    }

    static void callApplyHeight(ZyEditorView view, int height) {
        view.applyHeight(height);
    }

    static void callUpdateBookIcon(ZyEditorView view, boolean isFull) {
        view.updateBookIcon(isFull);
    }

    static void callUpdateImgIcon(ZyEditorView view, boolean isFull) {
        view.updateImgIcon(isFull);
    }

    /**
     * All three constructors call init, which inflates zyeditor_layout and leaves controlBarMode
     * at -1 until an initControlBar method runs.
     */
    public ZyEditorView(Context context) {
        super(context);
        init(context);
    }

    public ZyEditorView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ZyEditorView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Inflates the layout as the only child at full width, takes the stored keyboard height, and
     * builds the navigation height plus divider that computeStatusBarOffset later compares
     * against.
     */
    private void init(Context context) {
        this.context = context;
        keyboardHeight = ZyEditorHelper.getKeyboardHeight();
        textColorSecondary = getResources().getColor(R.color.common_text_secondary);
        textColorWarning = getResources().getColor(R.color.common_warning);
        colorSelected = getResources().getColor(R.color.color_80FFFFFF);

        navigationHeight = ZyEditorHelper.getNavigationHeight(this.context);
        navigationHeight += DIVIDER_HEIGHT;

        LayoutInflater inflater = LayoutInflater.from(this.context);
        View root = inflater.inflate(R.layout.zyeditor_layout, null);
        addView(root, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        emotView = (ZyEditorEmotView) findViewById(R.id.zyeditor_emot_layout);

        resumePending = false;
        inMultiWindow = false;
        // -1 makes setVisibility force GONE, so the editor cannot show before a control bar has
        // been chosen.
        controlBarMode = -1;
    }

    // 设置EmotLayout和键盘是否显示
    private void applyState(int state) {
        // The state is stored before anything else because resolveBottomHeight, called at the end,
        // reads it.
        this.state = state;
        // Both branches pick the full-screen icon variant when controlBarMode is 1. State 1 hides
        // the IME behind the panel; state 2 requests the IME and switches the panel to its
        // keyboard placeholder.
        if (STATE_KEYBOARD == this.state) {
            switchButton.setImageResource(MODE_FULLSCREEN == controlBarMode ?
                    R.drawable.zyeditor_switch_keyboard_fullscreen : R.drawable.zyeditor_switch_keyboard);
            emotView.showEmot();
            hideKeyboard();
        } else if (STATE_EMOT == this.state) {
            showKeyboard();
            switchButton.setImageResource(MODE_FULLSCREEN == controlBarMode ?
                    R.drawable.zyeditor_switch_emot_fullscreen : R.drawable.zyeditor_switch_emot);
            emotView.showKeyboard();
        }

        // 分屏模式或者点击表情按钮时，调整emotlayout高度
        if (isInMultiWindowMode() || (STATE_KEYBOARD == this.state && 0 == emotView.getLayoutParams().height)) {
            // With no keyboard pushing the layout, a collapsed panel must be opened to the
            // keyboard height when emoticons are shown; in multi-window the height is always
            // recomputed because resolveBottomHeight returns fixed values there.
            applyHeight(resolveBottomHeight());
        }
    }

    // 切换键盘和表情页面
    private void toggleEmot() {
        // Flips between the two states; only the switch to state 1 (the emoticon panel) is logged
        // through ZyEditorBEventUtil.
        if (STATE_KEYBOARD == state) {
            applyState(STATE_EMOT);
        } else {
            applyState(STATE_KEYBOARD);
            ZyEditorBEventUtil.clickSwitchToEmot(entrance, isIdeaInBook());
        }
    }

    /**
     * @Description 提交按钮是否可见
     */
    public boolean isIdeaInBook() {
        // False for full-screen bars set up without priority, since submitButton is then null.
        // checkSubmit uses this to decide whether to check the network.
        return submitButton != null && submitButton.getVisibility() == VISIBLE;
    }

    @Override
    public void onClick(View view) {
        // Every handled view except the adjust stub and the text field drops clicks that follow
        // too quickly on a previous one; the switch button uses a 200 ms window, the others Util's
        // default.
        if (view == switchButton) {
            if (Util.inQuickClick(200)) {
                return;
            }
            toggleEmot();
        } else if (view == submitButton) {
            if (Util.inQuickClick()) {
                return;
            }
            // checkSubmit shows its own toast when it refuses, so a failed check just returns.
            if (!checkSubmit()) {
                return;
            }
            if (interactListener != null) {
                interactListener.submit(this, editText.getTextFormated());
            }
        } else if (view == adjustStub) {
            setVisibility(INVISIBLE);
        } else if (view == insertImgButton) {
            if (Util.inQuickClick()) {
                return;
            }
            // canInsertImg may start an authorisation request and always toasts when it refuses.
            if (!canInsertImg()) {
                return;
            }
            if (interactListener != null) {
                interactListener.insertImg(this);
            }
        } else if (view == insertBookButton) {
            if (Util.inQuickClick()) {
                return;
            }
            if (!canInsertBook()) {
                return;
            }
            if (interactListener != null) {
                // The ids of books already inserted in the text are passed along with the request.
                interactListener.insertBook(this, editText.getBookIds());
            }
        } else if (view == styleButton) {
            if (Util.inQuickClick()) {
                return;
            }
            showStyleButtons();
        } else if (view == boldButton) {
            if (Util.inQuickClick()) {
                return;
            }
            toggleBold();
        } else if (view == redButton) {
            if (Util.inQuickClick()) {
                return;
            }
            toggleRed();
        } else if (view == editText) {
            onEditTextClicked();
        }
    }

    /**
     * Overridden so that showing also prepares the editor and hiding tears down focus and
     * keyboard. With controlBarMode -1 the view is forced GONE regardless of the requested value.
     */
    @Override
    public void setVisibility(int visibility) {
        // 未初始化控制条时不显示
        if (-1 == controlBarMode) {
            super.setVisibility(GONE);
            return;
        }

        super.setVisibility(visibility);

        // Showing resets uiShown, refreshes the multi-window flag and status-bar offset, then
        // enters state 2 before sizing the panel so resolveBottomHeight sees state 2. Example:
        // outside multi-window with a stored height of 840, the panel opens at 840 px before the
        // keyboard is requested.
        if (VISIBLE == visibility) {
            // 显示
            uiShown = false;
            ZyeditorFetcher.initEmot();
            checkMultiWindow();
            computeStatusBarOffset();
            state = STATE_EMOT;
            applyHeight(resolveBottomHeight());
            editText.requestFocus();
            applyState(STATE_EMOT);
            ZyEditorBEventUtil.showEntrace(entrance, isIdeaInBook());
        } else {
            // 隐藏
            editText.clearFocus();
            hideKeyboard();
            if (uiListener != null) {
                uiListener.hide();
            }
        }
    }

    /**
     * Acts only after an onPause that found the editor visible. It re-registers the layout
     * listener and later measures the keyboard once. With the panel open in state 2, the field is
     * refocused after 200 ms and the measurement waits 500 ms so it runs after the keyboard
     * returns. In state 1 focus is taken at once and the measurement is posted without delay.
     */
    public void onResume() {
        // activity.onResume前缺失onPause的情况不处理
        if (!resumePending) {
            return;
        }

        computeStatusBarOffset();
        resumePending = false;
        registerLayoutListener();
        int requestDelay = 0;

        if (VISIBLE == getVisibility() && emotView.getLayoutParams().height > 0) {
            if (STATE_EMOT == state) {
                requestDelay = 500;
                postDelayed(new RefocusRunnable(this), 200);
            } else {
                editText.requestFocus();
            }
        }

        postDelayed(new Runnable() {
            @Override
            public void run() {
                updateKeyboardHeight();
            }
        }, requestDelay);
    }

    /**
     * A hidden editor leaves resumePending false, so the next onResume does nothing. A visible one
     * saves a draft for its entrance and stops layout tracking, so window changes during the pause
     * never reach updateKeyboardHeight.
     */
    public void onPause() {
        if (VISIBLE == getVisibility()) {
            resumePending = true;
            // 存储草稿
            editText.saveCache(entrance);
            unregisterLayoutListener();

            // 点击emot时随activity变化隐藏键盘
            if (STATE_EMOT == state) {
                if (emotView.getLayoutParams().height > 0) {
                    hideKeyboard();
                }
            }
        }
    }

    /**
     * On entering multi-window, prevWindowHeight is stashed before applyHeight resets it to 0; on
     * leaving, it is restored after the resize. A visible editor is resized to
     * resolveBottomHeight's value.
     */
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        inMultiWindow = isInMultiWindowMode;

        if (inMultiWindow) {
            savedBottomHeight = prevWindowHeight;
        }

        if (VISIBLE == getVisibility()) {
            final int bottomHeight = resolveBottomHeight();
            applyHeight(bottomHeight);

            // 重新获取焦点并恢复状态
            if (STATE_EMOT == state && emotView.getLayoutParams().height > 0 || -1 == bottomHeight) {
                // Refocusing and reapplying the state requests the keyboard again when state 2 had
                // the panel open.
                editText.requestFocus();
                applyState(state);
            }
        }

        if (!inMultiWindow) {
            prevWindowHeight = savedBottomHeight;
        }
    }

    /**
     * In landscape, state 2 with an open panel asks for the keyboard again. In portrait outside
     * multi-window, state 1 still holding the fixed multi-window height is resized to the stored
     * keyboard height.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (VISIBLE == getVisibility()) {
            // 横竖转屏，表情状态
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                if (STATE_EMOT == state && emotView.getLayoutParams().height > 0) {
                    showKeyboard();
                }
                // 分屏模式调整高度
            } else {
                if (STATE_KEYBOARD == state && !isInMultiWindowMode() &&
                        ZyEditorUiUtil.KEYBOARDHEIGHT_INMULTIWINDOWMODE == emotView.getLayoutParams().height) {
                    applyHeight(resolveBottomHeight());
                }
            }
        }
    }

    /**
     * The listener is removed before detaching so it is not left on this window's observer.
     */
    @Override
    protected void onDetachedFromWindow() {
        unregisterLayoutListener();
        super.onDetachedFromWindow();
        hideKeyboard();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // While paused the listener stays off; onResume registers it again and takes one measurement.
        if (!resumePending) {
            registerLayoutListener();
        }
    }

    /**
     * Does nothing without a context. If showSoftInput reports failure, one retry is posted 400 ms
     * later on the text field. Runtime exceptions from the input manager are swallowed.
     */
    private void showKeyboard() {
        if (context == null) {
            return;
        }
        if (inputMethodManager == null) {
            inputMethodManager = (InputMethodManager) APP.getAppContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        }
        try {
            if (!inputMethodManager.showSoftInput(editText, 0)) {
                editText.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // 弹键盘
                        inputMethodManager.showSoftInput(editText, 0);
                    }
                }, 400);
            }
        } catch (RuntimeException e) {
        }
    }

    /**
     * Hides only while the input manager reports itself active, using the text field's window
     * token.
     */
    private void hideKeyboard() {
        if (context == null) {
            return;
        }
        if (inputMethodManager == null) {
            inputMethodManager = (InputMethodManager) APP.getAppContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        }
        if (inputMethodManager.isActive()) {
            inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    //根据layout变化计算键盘高度
    final void updateKeyboardHeight() {
        // Measures the keyboard from the change in visible window height between layout passes;
        // prevWindowHeight 0 means no baseline (applyHeight resets it). The first pass then stores
        // the height and takes the whole height as offset, which the filter below rejects when
        // above 80 % of the root. Example: root 2000, previous 1900, now 1100 gives offset 800,
        // accepted as the keyboard opening.
        if (VISIBLE != getVisibility() || isInMultiWindowMode()) {
            return;
        }

        Rect r = new Rect();
        getRootView().getWindowVisibleDisplayFrame(r);
        int decorVisHeight = r.bottom - r.top;
        int rootHeight = getRootView().getHeight();

        int offset;
        if (0 == prevWindowHeight) {
            offset = prevWindowHeight = decorVisHeight;
        } else {
            offset = prevWindowHeight - decorVisHeight;
            prevWindowHeight = decorVisHeight;
        }

        // A growth of exactly statusBarOffset pixels clears the offset, so it is recomputed on the
        // next keyboard opening.
        if (statusBarOffset > 0 && statusBarOffset == -offset) {
            statusBarOffset = 0;
        }
        // 忽略过小或过大的高度变化
        if (Math.abs(offset) * 4 < rootHeight || offset > rootHeight * 0.8) {
            // Changes under a quarter of the root height, or shrinkage over 80 % of it, are not
            // keyboard moves. With a 2000 px root, a 300 px change (1200 < 2000) or a 1700 px
            // shrink is ignored.
            return;
        }

        // 存在偏移，且符合，就动态调整
        if (offset > 0) {
            // 弹起键盘，layout变小
            int trueVisHeight = rootHeight - prevWindowHeight;
            // Keyboard height is root height minus the new visible height, minus the status bar (0
            // in landscape when the reader hides system bars), minus statusBarOffset; for example
            // 2000 - 1100 - 60 - 0 = 840.
            final int usefulStatusBarHeight;
            // 横屏且不显示系统栏时 statusbar 高度为0
            if (ZyEditorHelper.isLandscape()) {
                usefulStatusBarHeight = ConfigMgr.getInstance().getReadConfig().mEnableShowSysBar ? PluginRely.getStatusBarHeight() : 0;
            } else {
                usefulStatusBarHeight = PluginRely.getStatusBarHeight();
            }
            if (0 == statusBarOffset) {
                computeStatusBarOffset();
            }
            int keyboardHeightTmp = trueVisHeight - usefulStatusBarHeight - statusBarOffset;
            // Only a changed height is saved to ZyEditorHelper and applied, so an unchanged
            // keyboard does not resize the panel again.
            if (keyboardHeightTmp != keyboardHeight) {
                keyboardHeight = keyboardHeightTmp;
                ZyEditorHelper.setKeyboardHeight(keyboardHeight);
                applyHeight(resolveBottomHeight());
            }

            // An opening keyboard always means state 2, so the switch icon and panel are brought
            // in line with it.
            if (STATE_EMOT != state) {
                applyState(STATE_EMOT);
            }

            if (!uiShown && uiListener != null) {
                // The position passed is the visible height minus the control bar height plus the
                // status bar, paired with the keyboard height.
                uiListener.show(decorVisHeight - controlBar.getHeight() + usefulStatusBarHeight, keyboardHeight);
                uiShown = true;
            }
        } else if (emotView.isKeyboardShown()) {
            // 关闭键盘，layout变大，１）有表情页面：收起键盘即可，不用隐藏控制条　　２）无表情页面
            if (MODE_FULLSCREEN == controlBarMode) {
                // The window grew while the panel was in keyboard mode. A full-screen bar just
                // collapses the panel to 0, while an inline bar hides the whole editor.
                applyHeight(0);
            } else {
                setVisibility(INVISIBLE);
            }
        }
    }

    final void registerLayoutListener() {
        // A missing or replaced observer is swapped in after unregistering from the old one. A
        // listener is created and added only when none exists, so repeated calls never stack
        // listeners.
        if (null == layoutObserver || getViewTreeObserver() != layoutObserver) {
            unregisterLayoutListener();
            layoutObserver = getViewTreeObserver();
        }
        if (layoutListener == null) {
            layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    updateKeyboardHeight();
                }
            };
            layoutObserver.addOnGlobalLayoutListener(layoutListener);
        }
    }

    private void unregisterLayoutListener() {
        // Removes the listener from the observer only while the observer is alive, using the API
        // 16 method where available. The reference is then dropped, so the next register adds a
        // fresh listener.
        if (layoutListener == null) {
            return;
        }
        if (null != layoutObserver && layoutObserver.isAlive()) {
            if (Build.VERSION.SDK_INT >= 16) {
                layoutObserver.removeOnGlobalLayoutListener(layoutListener);
            } else {
                layoutObserver.removeGlobalOnLayoutListener(layoutListener);
            }
        }
        layoutListener = null;
    }

    /**
     * @Description 判断是否处于多屏状态
     */
    private void checkMultiWindow() {
        // Can only turn inMultiWindow on, reading it from the current activity when that is an
        // ActivityBase; clearing it is left to onMultiWindowModeChanged.
        if (!inMultiWindow && null != APP.getCurrActivity() && APP.getCurrActivity() instanceof ActivityBase) {
            ActivityBase activity = (ActivityBase) APP.getCurrActivity();
            inMultiWindow = activity.isInMultiWindow();
        }
    }

    /**
     * @Description 判断是否已处于多屏状态
     */
    public boolean isInMultiWindowMode() {
        return inMultiWindow;
    }

    /**
     * @Description emotLayout或者keyboard的高度
     */
    private int resolveBottomHeight() {
        // In multi-window, or for a full-screen bar in landscape, the keyboard is not measured:
        // state 2 gets 0 and state 1 gets ZyEditorUiUtil's fixed multi-window height. Otherwise
        // the stored keyboard height is returned.
        final boolean dirtyworkaround = isInMultiWindowMode() || (MODE_FULLSCREEN == controlBarMode && ZyEditorHelper.isLandscape());

        if (dirtyworkaround) {
            if (STATE_EMOT == state) {
                return 0;
            } else {
                return ZyEditorUiUtil.KEYBOARDHEIGHT_INMULTIWINDOWMODE;
            }
        } else {
            return ZyEditorHelper.getKeyboardHeight();
        }
    }

    private void computeStatusBarOffset() {
        // Stays 0 in landscape, in multi-window, for a non-Activity context, or when the
        // navigation bar check throws. Otherwise a visible navigation bar yields the raw bar
        // height. Example: a 126 px bar plus a 3 px divider is stored as 129 and gives an offset
        // of 126.
        statusBarOffset = 0;
        if (ZyEditorHelper.isLandscape() || isInMultiWindowMode()) {
            return;
        }
        if (!(context instanceof Activity)) {
            return;
        }

        try {
            // 导航栏高度比divider要大时才减
            if (navigationHeight > DIVIDER_HEIGHT && NavigationBarUtil.isNavigationBarVisible(APP.getCurrActivity())) {
                statusBarOffset = navigationHeight - DIVIDER_HEIGHT;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Sizes the panel area and clears the window-height baseline so the next layout pass starts a
     * fresh measurement. -1 leaves the panel alone, only giving inline bars a 400 dp bottom
     * margin. Any other height becomes keyboardHeight. If it differs from the panel's height, a
     * full-screen bar also sets this view to bar height plus panel height, and an inline bar drops
     * a positive margin. A positive height refreshes the panel's data; 0 requests a layout.
     */
    private void applyHeight(int height) {
        // 重置记录的窗口高度
        prevWindowHeight = 0;

        if (-1 == height) {
            // 系统输入发，保持margin
            if (MODE_WITH_EDIT == controlBarMode) {
                LinearLayout.LayoutParams barParams = (LinearLayout.LayoutParams) controlBar.getLayoutParams();
                barParams.bottomMargin = Util.dipToPixel2(APP.getAppContext(), BOTTOM_MARGIN_DP);
            }
            return;
        }

        keyboardHeight = height;
        int tHeight = keyboardHeight;
        if (emotView.getLayoutParams().height != tHeight) {
            emotView.getLayoutParams().height = tHeight;
            if (MODE_FULLSCREEN == controlBarMode) {
                getLayoutParams().height = controlBar.getLayoutParams().height + tHeight;
            } else {
                LinearLayout.LayoutParams barParams = (LinearLayout.LayoutParams) controlBar.getLayoutParams();
                if (barParams.bottomMargin > 0)
                    barParams.bottomMargin = 0;
            }
            if (tHeight > 0) {
                emotView.updateData();
            } else {
                requestLayout();
            }
        }
    }

    /********************************************
     * 以下是提供给外部的使用接口
     ********************************************/

    public void clickEmot(EmotPackInfo packInfo, EmotInfo emotInfo) {
        // Logs the click, then inserts only when ZyEditorHelper.checkItemClick allows it. Ids,
        // name, display size, type and sticker text are copied into an EmotSaveFormat, and the
        // flag passed to inputEmot is true only for entrance 3.
        ZyEditorBEventUtil.clickEmot(entrance, isIdeaInBook(), emotInfo);
        if (ZyEditorHelper.checkItemClick(packInfo, emotInfo, bEventSource, bEventPage, entrance)) {
            ZyEditorHelper.EmotSaveFormat emot = new ZyEditorHelper.EmotSaveFormat();
            emot.emotId = emotInfo.id;
            emot.packId = packInfo.id;
            emot.name = emotInfo.name;
            emot.width = packInfo.show_width;
            emot.height = packInfo.show_height;
            emot.type = packInfo.type;
            emot.strChar = emotInfo.sticker_str;
            editText.inputEmot(emot, 3 == entrance);
        }
    }

    public void delEmot() {
        editText.delEmot();
    }

    /**
     * Packs the chosen book's id, name, author and cover URL into a BookInsertInfo for the text
     * field.
     */
    public void inputBookItem(int bookId, String bookName, String authorName, String bookUrl) {
        BookInsertInfo bookInsertInfo = new BookInsertInfo();
        bookInsertInfo.bookId = bookId;
        bookInsertInfo.bookName = bookName;
        bookInsertInfo.author = authorName;
        bookInsertInfo.pic = bookUrl;
        editText.inputBookItem(bookInsertInfo);
    }

    public void inputImg(String curFilePath, String uploadUrl) {
        editText.inputImg(curFilePath, uploadUrl);
    }

    /**
     * Stores the logging source, page and entrance and hands the same values to the panel; the
     * entrance set by initControlBar is overwritten.
     */
    public void initBEvent(String source, String page, int entrance) {
        bEventSource = source;
        bEventPage = page;
        this.entrance = entrance;
        emotView.initBEvent(source, page, entrance);
    }

    /**
     * Builds the full-screen bar around a caller-owned text field and count label. Entrance 1 adds
     * image, book and style buttons and forces a cursor update so their icons start in sync;
     * entrance 98 adds only the book button. The image button starts tinted and unauthorised.
     * bindListeners runs last because it wires whichever buttons were found.
     */
    public void initControlBar(int entrance, ZyEditText editText, int maxLength,
                               TextView countText, ZyEditorHelper.IInteractListener interactListener, boolean priority) {
        controlBarMode = MODE_FULLSCREEN;
        this.entrance = entrance;
        this.maxLength = maxLength;
        this.interactListener = interactListener;
        this.editText = editText;
        controlBar = findViewById(R.id.zyeditor_controlbar_fullscreen);

        // base
        controlBar.setVisibility(VISIBLE);

        switchButton = (ImageView) findViewById(R.id.zyeditor_iv_switch_fullscreen);
        // 优先显示提交按钮，stub处设置默认的margin
        if (priority) {
            submitButton = (TextView) findViewById(R.id.zyeditor_tv_submit_fullscreen);
            findViewById(R.id.zyeditor_stub_submit).setVisibility(VISIBLE);
            submitButton.setVisibility(VISIBLE);
        }
        this.countText = countText;
        // 先显示最大字数，输入后再更新
        this.countText.setText(String.format(getResources().
                getString(R.string.editor_count_default), String.valueOf(maxLength)));

        // 功能按钮设置
        if (1 == entrance) {
            insertImgButton = (ImageView) findViewById(R.id.zyeditor_iv_insert_img);
            insertImgButton.setVisibility(VISIBLE);
            insertImgButton.setColorFilter(colorSelected);
            imgAuthorized = false;
            insertBookButton = (ImageView) findViewById(R.id.zyeditor_iv_insert_book);
            insertBookButton.setVisibility(VISIBLE);
            styleButton = findViewById(R.id.zyeditor_iv_style);
            styleButton.setVisibility(VISIBLE);
            boldButton = (ImageView) findViewById(R.id.zyeditor_iv_style_bold);
            redButton = (ImageView) findViewById(R.id.zyeditor_iv_style_red);
            // 刷新edittext里的UI
            this.editText.setZyUIUpdateListener(new FullUIUpdateListener(this));
            // 强制更新一次
            this.editText.updateCursor(false);
        } else if (98 == entrance) {
            insertBookButton = (ImageView) findViewById(R.id.zyeditor_iv_insert_book);
            insertBookButton.setVisibility(VISIBLE);
            this.editText.setZyUIUpdateListener(new BookOnlyUIUpdateListener(this));
        }
        bindListeners();
    }

    // 检查授权
    public void initAuthInsertImg(boolean authorized, String tip) {
        // Does nothing unless the image button exists, which is only for entrance 1. Authorised
        // clears the tint. Otherwise an empty tip triggers a server check, and a non-empty tip is
        // kept for canInsertImg to show.
        if (null == insertImgButton) {
            return;
        }

        imgAuthorized = authorized;
        if (imgAuthorized) {
            insertImgButton.clearColorFilter();
            return;
        }

        if (StringUtil.isEmpty(tip)) {
            requestImgAuth();
        } else {
            imgAuthorized = false;
            imgAuthTip = tip;
        }
    }

    private void requestImgAuth() {
        // The channel and its handler are created once and reused. The response body is
        // Base64-decoded as UTF-8 JSON: errCode 0 authorises and clears the tint, and any other
        // code stores errInfo as the tip. Parse failures are ignored.
        if (null == authRequester) {
            authRequester = new HttpChannel();
            authRequester.setOnHttpEventListener(new HttpNetListener() {
                @Override
                public void Handle(HttpChannel httpChannel) {
                    if (httpChannel == null) {
                        return;
                    }
                    authRequested = false;

                    String result = httpChannel.getResponseString();
                    if (StringUtil.isEmpty(result)) {
                        return;
                    }

                    JSONObject jsObj;
                    try {
                        result = new String(Base64.decode(result, Base64.NO_WRAP), "utf-8");
                        jsObj = new JSONObject(result);
                        int errCode = jsObj.optInt("errCode");
                        String errInfo = jsObj.optString("errInfo");
                        if (0 == errCode) {
                            imgAuthorized = true;
                            insertImgButton.clearColorFilter();
                        } else {
                            imgAuthTip = errInfo;
                        }
                    } catch (Exception e) {
                        // ignore
                    }
                }
            });
        }

        // The pending flag allows one request at a time, and cancel is called on the shared
        // channel before each new request.
        if (!authRequested) {
            authRequester.cancel();
            authRequested = true;
            authRequester.getUrlString(URL.appendURLParam(URL.URL_EDITOR_TOPIC_AUTH));
        }
    }

    /**
     * @Description 初始化控制条
     */
    public void initControlBar(int entrance, int maxLength, ZyEditorHelper.IInteractListener interactListener) {
        // Builds the inline bar from the layout's own text field, adjust stub, switch and submit
        // buttons. Entrance 3 gets the alternative submit label and no count label; other
        // entrances get the count label and the default label.
        controlBarMode = MODE_WITH_EDIT;
        this.entrance = entrance;
        this.maxLength = maxLength;
        this.interactListener = interactListener;
        controlBar = findViewById(R.id.zyeditor_controlbar_withedit);
        adjustStub = findViewById(R.id.zyeditor_stubview_adjust);

        // base
        controlBar.setVisibility(VISIBLE);
        adjustStub.setVisibility(VISIBLE);
        editText = (ZyEditText) findViewById(R.id.zyeditor_et_input);
        switchButton = (ImageView) findViewById(R.id.zyeditor_iv_switch_withedit);
        submitButton = (TextView) findViewById(R.id.zyeditor_tv_submit_withedit);
        if (3 != this.entrance) {
            this.countText = (TextView) findViewById(R.id.zyeditor_tv_count_withedit);
            submitButton.setText(getResources().getString(R.string.editor_submit));
        } else {
            submitButton.setText(getResources().getString(R.string.editor_danmu_submit));
        }

        bindListeners();
    }

    /**
     * 不全屏控制条初始化
     */
    @VersionCode(750)
    public void initControlBarNotFullScreen(int entrance, int maxLength, boolean priority, String submitString, String limitText, ZyEditorHelper.IInteractListener interactListener) {
        // Every entrance except 99 falls back to the inline initControlBar. For 99 the switch
        // button is hidden and the submit label is submitString or the default. A non-empty
        // limitText is used in place of the count label, which then stays unset.
        if (99 != entrance) {
            initControlBar(entrance, maxLength, interactListener);
            return;
        }

        controlBarMode = MODE_WITH_EDIT;
        this.entrance = entrance;
        this.maxLength = maxLength;
        this.interactListener = interactListener;
        controlBar = findViewById(R.id.zyeditor_controlbar_withedit);
        adjustStub = findViewById(R.id.zyeditor_stubview_adjust);

        // base
        controlBar.setVisibility(VISIBLE);
        adjustStub.setVisibility(VISIBLE);
        editText = (ZyEditText) findViewById(R.id.zyeditor_et_input);
        switchButton = (ImageView) findViewById(R.id.zyeditor_iv_switch_withedit);
        switchButton.setVisibility(GONE);
        submitButton = (TextView) findViewById(R.id.zyeditor_tv_submit_withedit);
        if (StringUtil.isEmpty(submitString)) {
            submitButton.setText(getResources().getString(R.string.editor_submit));
        } else {
            submitButton.setText(submitString);
        }

        if (StringUtil.isEmpty(limitText)) {
            this.countText = (TextView) findViewById(R.id.zyeditor_tv_count_withedit);
        } else {
            this.limitText = limitText;
        }

        bindListeners();
    }

    /**
     * @return 获取ZyEditText
     */
    @VersionCode(750)
    public ZyEditText getViewEditText() {
        return editText;
    }

    /**
     * @return 控制条高度
     */
    @VersionCode(790)
    public int getControlBarHeight() {
        // Returns 0 before either initControlBar has picked a bar.
        if (controlBar != null) {
            return controlBar.getHeight();
        }
        return 0;
    }

    public boolean isModeFullScreen() {
        return MODE_FULLSCREEN == controlBarMode;
    }

    //-------------------------------业务初始配置--result---------------------------------

    public void updateEditTextHint(String hintKey, String hintString) {
        if (null == editText) {
            return;
        }

        // Clears the text and sets the hint only when the key differs from the last one, so the
        // same key twice keeps what was typed; a null key, or no earlier key, always resets.
        if (lastHint == null || hintKey == null || !hintKey.equals(lastHint)) {
            lastHint = hintKey;
            editText.setText("");
            editText.setHint(hintString);
        }
    }

    public void setUIListener(ZyEditorHelper.IUIListener uiListener) {
        this.uiListener = uiListener;
    }

    @VersionCode(742)
    public void setInteractListener(ZyEditorHelper.IInteractListener interactListener) {
        this.interactListener = interactListener;
    }

    //-------------------------------监听器设定以及处理--result---------------------------------

    private void bindListeners() {
        // 控制条添加按钮
        switchButton.setOnClickListener(this);
        // The submit button starts disabled; the text watcher below enables it once the text is
        // non-empty.
        if (null != submitButton) {
            submitButton.setOnClickListener(this);
            submitButton.setEnabled(false);
        }

        // 点击后关闭
        if (null != adjustStub) {
            adjustStub.setOnClickListener(this);
        }

        // 功能按钮
        if (null != insertImgButton) {
            insertImgButton.setOnClickListener(this);
        }
        if (null != insertBookButton) {
            insertBookButton.setOnClickListener(this);
        }
        if (null != styleButton) {
            styleButton.setOnClickListener(this);
        }
        if (null != boldButton) {
            boldButton.setOnClickListener(this);
        }
        if (null != redButton) {
            redButton.setOnClickListener(this);
        }

        // 添加表情view点击
        emotView.setEntrance(entrance);

        // 限制edittext输入字数
        if (3 == entrance) {
            // Entrance 3 limits input using the fixed limit message; entrance 99 limits it only
            // when a limitText was given, using that text as the message.
            editText.setMaxLength(maxLength, getResources().
                    getString(R.string.editor_danmu_input_limits));
        } else if (99 == entrance && !StringUtil.isEmpty(limitText)) {
            editText.setMaxLength(maxLength, limitText);
        }

        // 点击
        editText.setOnClickListener(this);

        // 长按处理
        editText.setZyOnLongClickListener(new ZyEditText.IZyOnLongClickListener() {
            @Override
            public void checkCanSelect() {
                // A long press produces a toast only for entrance 1.
                if (1 == entrance) {
                    APP.showToast(R.string.editor_comment_longclick_alert);
                }
            }
        });

        // back退出表情页面
        editText.setOnKeyListener(new BackKeyListener(this));

        // 编辑文字变化
        editText.setZyTextWatcher(new ZyEditText.IZyTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count, int realLength) {
                if (null != submitButton) {
                    if (s.length() <= 0) {
                        submitButton.setEnabled(false);
                    } else {
                        submitButton.setEnabled(true);
                    }
                }
                //--> 小于0时字数显示为0
                if ((MODE_FULLSCREEN == controlBarMode) && (null != countText)) {
                    // Full-screen count: entrance 3 shows the characters typed, others the
                    // remaining count floored at 0. Example: maxLength 140 and realLength 150 show
                    // 0 in the warning colour.
                    String showCount;
                    if (3 == entrance || (99 == entrance && countText == null)) {
                        showCount = String.valueOf(realLength);
                    } else {
                        int remainCount = maxLength - realLength;
                        showCount = String.valueOf(remainCount >= 0 ? remainCount : 0);
                    }
                    CharSequence completeText = String.format(getResources()
                            .getString(R.string.editor_count_default), showCount);

                    if (99 == entrance && !StringUtil.isEmpty(limitText)) {
                        completeText = limitText;
                    }
                    countText.setText(completeText);

                    int resId = realLength > maxLength ? R.color.common_warning : R.color.common_text_secondary;
                    countText.setTextColor(getResources().getColor(resId));
                } else if (ZyEditorView.MODE_WITH_EDIT == controlBarMode && EntranceSet.APPMSG == entrance && null != countText) {
                    // Inline bars update the count only for the APPMSG entrance, with their own
                    // format string and the same floor at 0.
                    String showCount;
                    int remainCount = maxLength - realLength;
                    showCount = String.valueOf(remainCount >= 0 ? remainCount : 0);
                    int resId = realLength > maxLength ? R.color.common_warning : R.color.common_text_secondary;
                    countText.setTextColor(getResources().getColor(resId));
                    CharSequence completeText = String.format(getResources()
                            .getString(R.string.editor_count_default_appmsg), showCount);
                    countText.setText(completeText);
                }
            }
        });
    }

    /**
     * Hiding runs setVisibility, which also drops the keyboard and notifies the IUIListener; the
     * text is emptied afterwards.
     */
    public void disapear() {
        setVisibility(INVISIBLE);
        editText.clearFocus();
        editText.setText("");
    }

    public void submitSuccess() {
        // 点击发送按钮后再删除缓存
        editText.deleteCache(entrance);
    }

    //-------------------------------功能按钮--start---------------------------------

    // 显示功能菜单
    private void showStyleButtons() {
        // Swaps the style button for the bold and red buttons and syncs their icons to the
        // cursor's style. Both then slide in from the left (7 dp and 14 dp) while fading in,
        // together over 400 ms.
        ZyEditorBEventUtil.clickBtnStyle();
        styleButton.setVisibility(GONE);

        boldButton.setVisibility(VISIBLE);

        redButton.setVisibility(VISIBLE);

        updateBoldIcon(editText.isCurCursorBold());
        updateRedIcon(editText.isCurCursorRed());

        int biasWidth = Util.dipToPixel2(7);
        int redLong = Util.dipToPixel2(14);
        ObjectAnimator alpha1 = ObjectAnimator.ofFloat(boldButton, "alpha", 0, 1);
        ObjectAnimator transX1 = ObjectAnimator.ofFloat(boldButton, "translationX", -biasWidth, 0);
        ObjectAnimator alpha2 = ObjectAnimator.ofFloat(redButton, "alpha", 0, 1);
        ObjectAnimator transX2 = ObjectAnimator.ofFloat(redButton, "translationX", -redLong, 0);

        AnimatorSet animSet = new AnimatorSet();
        animSet.setDuration(400);
        animSet.setInterpolator(new DecelerateInterpolator());
        animSet.play(alpha1).with(transX1).with(alpha2).with(transX2);
        animSet.start();
    }

    /**
     * The tag caches the last applied full flag, a missing tag counting as false, so the tint
     * changes only on a real change; canInsertBook reads the same tag.
     */
    private void updateBookIcon(boolean isFull) {
        if (insertBookButton.getVisibility() == VISIBLE) {
            if ((insertBookButton.getTag() != null && ((Boolean) insertBookButton.getTag())) != isFull) {
                if (isFull) {
                    insertBookButton.setColorFilter(colorSelected);
                } else {
                    insertBookButton.clearColorFilter();
                }
                insertBookButton.setTag(isFull);
            }
        }
    }

    /**
     * Works like updateBookIcon but is skipped while unauthorised, so the unauthorised tint stays;
     * canInsertImg reads the tag.
     */
    private void updateImgIcon(boolean isFull) {
        if (insertImgButton.getVisibility() == VISIBLE && imgAuthorized) {
            if ((insertImgButton.getTag() != null && ((Boolean) insertImgButton.getTag())) != isFull) {
                if (isFull) {
                    insertImgButton.setColorFilter(colorSelected);
                } else {
                    insertImgButton.clearColorFilter();
                }
                insertImgButton.setTag(isFull);
            }
        }
    }

    /**
     * The tag holds the bold state shown; a missing tag forces the first update, and toggleBold
     * reads it to choose its action.
     */
    final void updateBoldIcon(boolean isBold) {
        if (boldButton.getVisibility() == VISIBLE) {
            if (boldButton.getTag() == null || ((Boolean) boldButton.getTag()) != isBold) {
                boldButton.setImageResource(isBold ? R.drawable.zyeditor_style_bold_selected : R.drawable.zyeditor_style_bold);
                boldButton.setBackgroundResource(isBold ? R.drawable.
                        shape_zyeditor_controlbar_btn_selected : R.drawable.select_zyeditor_controlbar_btn);
                boldButton.setTag(isBold);
            }
        }
    }

    /**
     * Same scheme as updateBoldIcon, with the tag read by toggleRed.
     */
    final void updateRedIcon(boolean isSelected) {
        if (redButton.getVisibility() == VISIBLE) {
            if (redButton.getTag() == null || ((Boolean) redButton.getTag()) != isSelected) {
                redButton.setImageResource(isSelected ? R.drawable.zyeditor_style_red_selected : R.drawable.zyeditor_style_red);
                redButton.setBackgroundResource(isSelected ? R.drawable.
                        shape_zyeditor_controlbar_btn_selected : R.drawable.select_zyeditor_controlbar_btn);
                redButton.setTag(isSelected);
            }
        }
    }

    private void toggleBold() {
        ZyEditorBEventUtil.clickBtnBold();
        // The button's tag, not the text, decides the direction: an untagged or false button
        // applies bold, a true one clears it.
        if (null == boldButton.getTag() || !((Boolean) boldButton.getTag())) {
            editText.setStyleBold();
            updateBoldIcon(true);
        } else {
            editText.clearStyleBold();
            updateBoldIcon(false);
        }
    }

    private void toggleRed() {
        ZyEditorBEventUtil.clickBtnRed();
        if (null == redButton.getTag() || !((Boolean) redButton.getTag())) {
            editText.setStyleColorRed();
            updateRedIcon(true);
        } else {
            editText.clearStyleColorRed();
            updateRedIcon(false);
        }
    }

    //-------------------------------功能按钮--result---------------------------------

    //-------------------------------合法性检测--start---------------------------------

    private boolean canInsertBook() {
        ZyEditorBEventUtil.clickBtnInsertBook();
        // A true tag means the text field reported the book limit reached; the toast fills in 3 as
        // the limit.
        if (null != insertBookButton.getTag() && ((Boolean) insertBookButton.getTag())) {
            APP.showToast(String.format(getResources().
                    getString(R.string.editor_insert_book_limits), String.valueOf(3)));
            return false;
        }
        return true;
    }

    private boolean canInsertImg() {
        ZyEditorBEventUtil.clickBtnInsertImg();

        // A stored refusal tip is shown first. Without a tip and without authorisation, a new
        // check starts only if the network is available, and the click is refused either way. Only
        // then does a full tag (limit 9 in the toast) block the insert.
        if (!imgAuthorized && !StringUtil.isEmpty(imgAuthTip)) {
            APP.showToast(imgAuthTip);
            return false;
        }

        if (!imgAuthorized) {
            if (ZyEditorHelper.checkNet()) {
                APP.showToast(R.string.editor_insertimg_auth_request);
                requestImgAuth();
            }
            return false;
        }

        if (null != insertImgButton.getTag() && ((Boolean) insertImgButton.getTag())) {
            APP.showToast(String.format(getResources().
                    getString(R.string.editor_insert_img_limits), String.valueOf(9)));
            return false;
        }
        return true;
    }

    public boolean checkSubmit() {
        // Logs the attempt, then refuses on a failed network check (made only when isIdeaInBook is
        // false), on a formatted length above maxLength, or, for entrance 1, on an invalid image
        // span.
        ZyEditorBEventUtil.clickSubmit(entrance, isIdeaInBook());
        if (!isIdeaInBook() && !ZyEditorHelper.checkNet()) {
            return false;
        }
        if (editText.getLengthFormated() > maxLength) {
            APP.showToast(String.format(getResources().
                    getString(R.string.editor_input_limits), String.valueOf(maxLength)));
            return false;
        }
        if (1 == entrance && !editText.checkImgSpanValid()) {
            APP.showToast(R.string.editor_submit_imgfail);
            return false;
        }
        return true;
    }

    //-------------------------------合法性检测--result---------------------------------

    // click edittext
    final void onEditTextClicked() {
        // Tapping the field in state 2 with the panel collapsed reopens it to the bottom height
        // and asks for the keyboard.
        if (STATE_EMOT == state && null != emotView.getLayoutParams() && 0 == emotView.getLayoutParams().height) {
            applyHeight(resolveBottomHeight());
            showKeyboard();
        }
    }
}
