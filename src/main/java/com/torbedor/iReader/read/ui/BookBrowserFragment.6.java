package com.torbedor.iReader.read.ui;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Rect;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ScrollView;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.JNI.engine.JNIDividePageCallback;
import com.torbedor.iReader.JNI.reflect.TypefaceManager;
import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.iReader.JNI.runtime.HighLighter;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.JNI.ui.JNIEventCallback;
import com.torbedor.iReader.JNI.ui.JNINavigationCallback;
import com.torbedor.iReader.JNI.ui.JNITokenLoader;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.core.drm.DRMHelper;
import com.torbedor.iReader.idea.IdeaManager;
import com.torbedor.iReader.idea.bean.NoteBean;
import com.torbedor.iReader.module.idriver.business.IReadWidget;
import com.torbedor.iReader.plugin.DictPlugin;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Book.BookManager;
import com.torbedor.iReader.read.Config.ConfigChanger;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.Core.Class.TwoPointF;
import com.torbedor.iReader.read.HighLine.TaggingLayout;
import com.torbedor.iReader.read.HighLine.TaggingView;
import com.torbedor.iReader.read.HighLine.ViewHighLight;
import com.torbedor.iReader.read.Tts.TtsController;
import com.torbedor.iReader.Platform.Collection.CollectionEventLogger;
import com.torbedor.iReader.task.TaskMgr;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.OrderPresenter;
import com.torbedor.iReader.ui.view.widget.dialog.helper.ListDialogHelper;
import com.torbedor.iReader.ui.window.WindowLineNote;
import com.torbedor.iReader.ui.window.WindowReadHighlight;
import com.torbedor.iReader.ui.window.WindowSite;
import com.torbedor.read.iReader.plugin.R;
import eventlog.EventLogger;
import eventtype.EventType;
import note.sync.BookIdeaKeys;
import note.sync.BookMarkSyncManager;
import readerror.ReadErrorMonitor;
import app.readtime.ReadStatTracker;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Map;

public class BookBrowserFragment extends BaseFragment<OrderPresenter> implements JNIEventCallback, JNITokenLoader,
        GlobalObserver.EpubFontSwitchObserver {
    public static boolean isTtsEnabled;
    public static boolean autoScrollEnabled;
    String bookIdText;
    HighLighter highLighter;
    TtsController ttsController;
    private JNIDividePageCallback mDividePageCallback;
    JNINavigationCallback mNavigationCallback;
    private BroadcastReceiver mReceiver;
    GestureDetector mGestureDetector;
    AudioPlayerController mLayoutHelper;
    ScrollHelper chapterLoader;
    AnimationHelper feeWindow;
    private ViewHighLight highLightView;
    int catalogIndex;
    boolean isDrmBlocked;
    private boolean isDictEnabled;
    private DictPlugin dictPlugin;
    private View rootContentView;
    IReadWidget readWidget;
    ReadStatTracker exitListener;
    WindowLineNote lineNoteWindow;
    private String mSearchKeyword;
    private BookMarkPullHelper chapterBridge;
    String bookFilePath;
    GalleryManager galleryManager;
    private FragmentIdeaListener ideaCallback;
    public boolean isLoading;
    boolean freeReadAllowed;
    public LayoutCore layoutCore;
    public ConfigChanger configChanger;
    public BookViewContentRoot contentRoot;
    public BookManager mBook;
    public String bookPath;
    public IdeaManager ideaManager;
    private boolean hasNavigated;
    private Rect clipRect;
    private BookHighLight mBookHighLight;
    long lastTimestamp;
    public MotionEvent mLastMotionEvent = null;
    MotionEvent downTouchEvent = null;
    private boolean isFirstLoad = true;
    public String bookKey = "";
    private int chapIndexPending = -1;
    private int lastPageIndex = -1;
    boolean isNightMode = false;

    static class ButtonBrightnessHelper {
        private static Field buttonBrightnessField;

        /**
         * The reflected field is cached, so the lookup runs only until it first succeeds.
         * setButtonBrightness does nothing until this has returned true.
         */
        static boolean findBrightnessField() {
            if (buttonBrightnessField != null) {
                return true;
            }
            try {
                buttonBrightnessField = Class.forName("android.view.WindowManager$LayoutParams").getField("buttonBrightness");
                return true;
            } catch (ClassNotFoundException | NoSuchFieldException e) {
                e.printStackTrace();
            }
            return false;
        }

        static void setButtonBrightness(WindowManager.LayoutParams layoutParams, float brightness) {
            if (buttonBrightnessField == null) {
                return;
            }
            try {
                buttonBrightnessField.setFloat(layoutParams, brightness);
            } catch (IllegalArgumentException | IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 设置DRM内核时间，失败时提示打开失败并上报
     */
    private boolean checkTimeStamp(String timeStamp, String extra) {
        // setResult starts at -1, so an empty timeStamp skips the server time and falls through to
        // the device clock. A failing setMemTime also falls back to the device clock, in seconds.
        // The book only proceeds when one of the two calls returns 0.
        String errorDetail = "";
        int setResult = -1;
        if (!StringUtil.isEmpty(timeStamp)) {
            setResult = core.setMemTime(timeStamp);
            if (setResult != 0) {
                errorDetail = "setMemTime=" + setResult + ",timeStamp=" + timeStamp;
            }
        }

        if (setResult != 0) {
            long now = System.currentTimeMillis() / 1000;
            setResult = core.setPhoneCurtTime(now);
            if (setResult != 0) {
                errorDetail = errorDetail + " ; setPhoneCurtTime=" + setResult + ",curTime=" + now;
            }
        }

        if (setResult == 0) {
            // Online books call onBookOpenSuccess only when free reading is not allowed. Local
            // books go through handler message 410 instead.
            if (isOnlineBook()) {
                if (!freeReadAllowed) {
                    onBookOpenSuccess();
                }
            } else {
                getHandler().sendEmptyMessage(410);
            }
        } else {
            showOpenFailCode(7);
            getHandler().sendEmptyMessage(406);
            // Both error parts and the stored service time go into one message, so one report
            // shows every attempt made.
            errorDetail = errorDetail + " ; SPtime=" + SPHelper.getInstance().getString("DRM_CORE_PREFIX_EpubServiceTime", "") + " ; " + extra;

            ArrayMap<String, String> packageActivityName = new ArrayMap<>();
            packageActivityName.put("book_id", getBookIdText());
            packageActivityName.put("bookPath", bookPath);
            packageActivityName.put("error_msg", errorDetail);
            packageActivityName.put("scene_reason", String.valueOf(8));
            packageActivityName.put("isOpenBook", (freeReadAllowed ? "0" : "1"));
            // Free-read failures go to the read error monitor and open failures go to the event
            // log. isOpenBook is "0" in the first case and "1" in the second.
            if (freeReadAllowed) {
                ReadErrorMonitor.getInstance().report(packageActivityName);
            } else {
                EventLogger.log(EventType.OPEN_BOOK, packageActivityName);
            }
        }

        return setResult == 0;
    }

    private final void checkDrm() {
        LOG.E("LOG", "down DRM TimeStamp");
        int networkType = DeviceInfor.getNetTypeImmediately(APP.getAppContext());
        // Without a network there is no server time, so the check runs on the device clock alone.
        if (networkType == -1) {
            checkTimeStamp(null, "NET_TYPE_INVALID=true");
            return;
        }
        // A blocked DRM state fails the open at once with the same code and message as a failed
        // time check.
        if (isDrmBlocked) {
            showOpenFailCode(7);
            getHandler().sendEmptyMessage(406);
            return;
        }
        // The time refresh is asynchronous; the outcome arrives through DrmTimeStampCallback.
        DRMHelper drmHelper = new DRMHelper();
        drmHelper.setCallback(new DrmTimeStampCallback(this));
        drmHelper.refreshTimeStamp();
    }

    /**
     * 点击高亮：笔记则切换菜单，否则弹出高亮窗口
     */
    private final void onHighLightClick(int keyId) {
        LOG.I("LOG", "----------onJNIEventHighLightClick-----------");
        mBookHighLight = DBAdapter.getInstance().queryHighLightByKeyID(keyId);
        // An unknown key is ignored.
        if (mBookHighLight == null) {
            return;
        }

        // 笔记
        if (mBookHighLight.isNote()) {
            highLighter.clearPicture();
            layoutCore.exitHighlight();
            toggleMenu();
        } else {
            // The window opens only when clipRect is set.
            if (clipRect != null) {
                TwoPointF rect = new TwoPointF();
                rect.mPoint1 = new PointF(clipRect.left, clipRect.top);
                rect.mPoint2 = new PointF(clipRect.right, clipRect.bottom);
                showHighLightWindow(rect, true, true);
            }
        }
    }

    private final void showHighLightView() {
        // Cleared so that the highlight window treats what follows as a new selection rather than
        // a clicked highlight.
        mBookHighLight = null;
        highLightView = new ViewHighLight(getActivity().getApplicationContext(), getHandler(), highLighter, layoutCore,
                true, contentRoot.getMeasuredWidth(), contentRoot.getMeasuredHeight());
        ViewGroup parent = ((ViewGroup) contentRoot.getParent());
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // The view is kept in highLightView even when there is no parent to add it to.
        if (parent != null) {
            parent.addView(highLightView, params);
            highLightView.invalidate();
        }
    }

    private final void hideHighLightView() {
        if (highLightView != null) {
            ViewGroup parent = (ViewGroup) (highLightView.getParent());
            if (parent != null) {
                parent.removeView(highLightView);
            }
            mControl.dissmiss(900000003);
        }
        // Reset even when nothing was attached, so a later show starts fresh.
        highLightView = null;
    }

    private final void setViewVisible(boolean kind) {
        LOG.E("LOG", "setVisibility:" + kind);
    }

    // 滚动模式下长按时的提示，最多提示3次
    private final void showScrollLongPressTip() {
        // The counter is written only while the tip still shows. Example: a stored 2 gives count
        // 3, which is shown and saved; after that count is always 4 and nothing happens.
        int count = SPHelperTemp.getInstance().getInt("SCROLL_LONG", 0) + 1;
        if (count <= 3) {
            APP.showToast(R.string.tip_no_longpress_on_scroll);
            SPHelperTemp.getInstance().setInt("SCROLL_LONG", count);
        }
    }

    private final void checkUnsupportedFonts() {
        layoutCore.onRefreshInfobar();
        // The divide-page end callback below fires whether or not fonts were checked.
        if (mBook.needCheckFonts()) {
            String[] unSupportFonts = layoutCore.getUnSupportFonts();
            TypefaceManager.getInstance().fixZYFontName(unSupportFonts);
            if (unSupportFonts != null) {
                for (int i = 0; i < unSupportFonts.length; i++) {
                    LOG.E("LOG", "unsp font:" + unSupportFonts[i]);
                }
            }
            showLostFontsTip(unSupportFonts);
        }

        if (mDividePageCallback != null) {
            mDividePageCallback.onEnd();
        }
    }

    private final void notifyDividePageStart() {
        if (mDividePageCallback != null) {
            mDividePageCallback.onStart();
        }
    }

    private final void notifyDividePageChange(int process) {
        if (mDividePageCallback != null) {
            mDividePageCallback.onChange(process);
        }
    }

    private final void onNavigated(boolean isSucess) {
        // Once a navigation has succeeded, hasNavigated stays true.
        hasNavigated |= isSucess;
        if (mNavigationCallback != null) {
            mNavigationCallback.onNavigationSuccess();
        }
        //停止语音播放
        if (ttsController.isSpeaking()) {
            ttsController.stop();
        }
        if (galleryManager != null) {
            galleryManager.refresh();
        }
        // chapIndexPending holds the 1-based current chapter, and its initial -1 forces a load on
        // the first navigation. Ideas and the widget reload only when the chapter actually
        // changes.
        if (chapIndexPending != layoutCore.getChapIndexCur() + 1) {
            chapIndexPending = layoutCore.getChapIndexCur() + 1;
            ideaManager.loadChapterIdeas(chapIndexPending, ideaCallback);
            if (readWidget != null) {
                readWidget.refresh(getBookId3());
            }
        }

        int index = mBook.getChapterIndex();
        if (lastPageIndex != index) {
            // catalogIndex is compared as 1-based against the 0-based chapter index. A jump to
            // another chapter resets it to -1.
            if (catalogIndex > -1 && catalogIndex != index + 1) {
                catalogIndex = -1;
            }
            lastPageIndex = index;
            gotoBookPosition(lastPageIndex);
        }
        if (exitListener != null) {
            exitListener.onPageChanged(layoutCore);
        }
    }

    private final void showHighLightWindow(TwoPointF rect, final boolean startListener, final boolean isFromNote) {
        int contentViewWidth = contentRoot.getMeasuredWidth();
        int contentViewHeight = contentRoot.getMeasuredHeight();

        boolean isShowRubber = false;
        int highlightColor;
        int id;
        if (mBookHighLight != null) {
            // 点击笔记
            isShowRubber = !mBookHighLight.isNote();
            highlightColor = mBookHighLight.color;
            id = mBookHighLight.notesType;
        } else {
            // 长按选择
            isShowRubber = layoutCore.isHighlightOverlap(0)
                    || layoutCore.isHighlightOverlap(1);
            // The default color must match the one used in openAnnotation, addDefaultHighLight and
            // applyHighLightStyle.
            highlightColor = SPHelper.getInstance()
                    .getInt("HighlightColor", -36352);
            id = SPHelper.getInstance().getInt("HighlightNotesType", HighLighter.NOTES_TYPE_LINE_DEFAULT);
        }

        final WindowReadHighlight highlightWindow = new WindowReadHighlight(getActivity()
                .getApplicationContext(), rect);
        highlightWindow.setShowRubber(isShowRubber);
        highlightWindow.noPaddingTop = true;
        highlightWindow.setNotesType(id);
        if (startListener) {
            highlightWindow.enableFocus();
        } else {
            highlightWindow.disableFocus();
        }

        highlightWindow.setListenerWindowStatus(new HighlightWindowStatusListener(this, highlightWindow, startListener));

        // 高亮窗口点击
        highlightWindow.setListener(new ReadMenuClickListener(this, highlightColor, id));

        // Window id 900000003 is shared with dismissHighLight and hideHighLightView, which close
        // this window.
        mControl.show(900000003, highlightWindow);
        highlightWindow.setParams(contentViewWidth, contentViewHeight);

        // 增加词典
        if (isDictPluginInstalled()) {
            String text = getHighLightText();
            // A null selection text throws inside the try and stays null for setDictText.
            try {
                text = text.toLowerCase();
            } catch (Throwable e) {
            }

            highlightWindow.setDictText(text, dictPlugin != null ? dictPlugin.getDictData() : null);
        }
    }

    /**
     * getTranslationX and getTranslationY exist from API 11.
     */
    @TargetApi(11)
    private float getViewTranslation(View view, boolean isHorizontal) {
        return isHorizontal ? view.getTranslationX() : view.getTranslationY();
    }

    private final void prepareTagging(String extra, Rect rect) {
        Resources resources = getResources();

        resources.getDimensionPixelSize(R.dimen.padding_margin_15);
        resources.getDimensionPixelSize(R.dimen.padding_margin_10);
        DeviceInfor.DisplayWidth(getActivity());
    }

    private final void showTaggingWindow(String extra, Rect rect, final View.OnClickListener onClickListener) {
        int contentViewWidth = contentRoot.getMeasuredWidth();
        int contentViewHeight = contentRoot.getMeasuredHeight();

        Resources resources = getResources();

        int paddingMargin15 = resources.getDimensionPixelSize(R.dimen.padding_margin_15);
        int paddingMargin10 = resources.getDimensionPixelSize(R.dimen.padding_margin_10);
        // Four side paddings are subtracted from the display width (<< 2 multiplies by 4).
        int maxWidth = DeviceInfor.DisplayWidth(getActivity()) - (paddingMargin15 << 2);

        TaggingLayout taggingView = new TaggingLayout(getActivity());
        TaggingView text = new TaggingView(getActivity().getApplicationContext(), extra, maxWidth);

        int windowWidth = text.mWidth + paddingMargin15 * 2;
        int windowHeight = text.mHeight + paddingMargin10 * 2 + taggingView.getTriangleHeight();
        // 窗口左上角的位置
        int windowX = rect.left + (rect.right - rect.left) / 2 - windowWidth / 2;
        int windowY = rect.top - windowHeight - 5;

        // 三角宽度
        int tH = taggingView.getTriangleWidth();
        if (windowX < 0) {
            windowX = paddingMargin15;
        } else if (windowX + windowWidth > contentViewWidth) {
            windowX = contentViewWidth - windowWidth - paddingMargin15;
        }
        // 三角在窗口中的位置
        int tx = rect.left + (rect.right - rect.left) / 2 - (tH / 2 + windowX);

        taggingView.setTriangle(tx, true);
        int y = 0;
        float pivotY;
        pivotY = 0F;

        // No room above. Compare the space above (rect.top - 5) with the space below and use the
        // larger side, capping windowHeight to that space so the window never runs off the content
        // area.
        if (windowY < 0) {
            // 选中文字上方放不下
            y = rect.top - 5;
            int dy = contentViewHeight - rect.bottom - 5;
            if (y < dy) {
                // Below the selection: the triangle is flipped to point up, and pivot 0 anchors
                // the window at its top edge.
                y = rect.bottom;
                taggingView.setTriangle(tx, false);
                windowY = y;
                windowHeight = dy > windowHeight ? windowHeight : dy;
                pivotY = 0F;
            } else {
                // Still above: the height is capped to the free space and the window is moved up
                // by that height. Pivot 1 anchors it at its bottom edge.
                windowHeight = y > windowHeight ? windowHeight : y;
                windowY = rect.top - windowHeight;
                pivotY = 1F;
            }
        } else {
            pivotY = 1F;
        }

        ScrollView scrollView = new ScrollView(getActivity());
        scrollView.setLayoutParams(new WindowManager.LayoutParams(maxWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
        scrollView.addView(text);
        scrollView.setVerticalScrollBarEnabled(false);
        taggingView.addView(scrollView);
        taggingView.setBackgroundColor(Color.TRANSPARENT);
        taggingView.setPadding(paddingMargin15, paddingMargin10, paddingMargin15, paddingMargin10);

        if (onClickListener != null) {
            text.setOnClickListener(onClickListener);
        }
        WindowSite textWindow = new WindowSite(getActivity()
                .getApplicationContext(), windowX, windowY, windowWidth, windowHeight);
        // The X pivot is the selection centre as a fraction of the window width. Example: (200 -
        // 140) / 120 = 0.5.
        textWindow.setWindowPivotY(pivotY, ((rect.left + (rect.right - rect.left) / 2) - windowX) * 1.0F / windowWidth);
        textWindow.setBodyView(taggingView);
        mControl.show(900000002, textWindow);
    }

    /**
     * 显示划线笔记窗口
     */
    private final void showLineNoteWindow(Rect rect, boolean isView, int iRes, int mCurrentColor, int listItemRes) {

        View rootView = rootContentView;
        // Without a root view, the window gets a size of 0 x 0.
        int wRoot = 0, hRoot = 0;
        if (rootView != null) {
            wRoot = rootView.getWidth();
            hRoot = rootView.getHeight();
        }
        lineNoteWindow = new WindowLineNote(getActivity(), layoutCore, mBook,
                configChanger.getRenderConfig(), wRoot, hRoot);
        lineNoteWindow.setIdeaManager(ideaManager);
        lineNoteWindow.setFragment(this);
        lineNoteWindow.setListenerWindowStatus(new ReadWindowClosedListener(this));
        lineNoteWindow.setListenerItemClick(new HighlightNavListener(this));
        lineNoteWindow.tryLoad(mControl);
    }

    final void clearHighLightSelection() {
        mBookHighLight = null;
        dismissHighLight(true);
    }

    /**
     * The window is closed before the picture is cleared and highlight mode is left. The redraw is
     * optional for callers that close without changes.
     */
    private void dismissHighLight(boolean requestDraw) {
        mControl.dissmiss(900000003);
        highLighter.clearPicture();
        layoutCore.exitHighlight();

        if (requestDraw) {
            scheduleRefresh();
        }
    }

    /* 清除高亮选择 */
    private void onSelectionCleared(int i, String content) {
        clearHighLightSelection();
    }

    final void copyHighLightText() {
        String highlightText = getHighLightText();
        // With the language option on, the text is converted with mode 1 before copying, and the
        // converted text is also logged.
        if (ConfigMgr.getInstance().getReadConfig().mLanguage) {
            highlightText = core.convertStrFanJian(highlightText, 1);
        }
        if (Util.setClipTxt(highlightText)) {
            APP.showToast(getResources().getString(R.string.content_copy));
        }
        // The selection is cleared even if the clipboard write fails.
        clearHighLightSelection();
        CollectionEventLogger.logEvent(this, highlightText, "a_copy", "复制");
    }

    final String getHighLightText() {
        String text;
        if (mBookHighLight != null) {
            text = mBookHighLight.summary;
        } else {
            // Mode 0 is tried first, and mode 1 is used when it is empty. The result may still be
            // empty or null.
            text = layoutCore.getHighlightContent(-1, 0);
            if (TextUtils.isEmpty(text)) {
                text = layoutCore.getHighlightContent(-1, 1);
            }
        }
        return text;
    }

    private int getHighLightNotesType() {
        int id = 0;
        if (mBookHighLight != null) {
            id = mBookHighLight.notesType;
        } else {
            String content = layoutCore.getHighlightContent(-1, 0);
            if (TextUtils.isEmpty(content)) {
                // Mirrors getHighLightText: an empty mode-0 selection means the selection is in
                // mode 1.
                id = 1;
            }
        }
        return id;
    }

    final void openAnnotation() {
        long id;
        // 新增一条划线
        if (mBookHighLight == null) {
            int highlightColor = SPHelper.getInstance().getInt("HighlightColor", -36352);
            // lastTimestamp keeps the new id so saveNote can find the record again if
            // mBookHighLight has been cleared.
            id = lastTimestamp = mBook.addHighlight(null, highlightColor, 2);
        }
        //新增一个笔记
        else if (!mBookHighLight.isNote()) {
            id = lastTimestamp = mBook.addNote(mBookHighLight);
        } else {
            id = mBookHighLight.id;
        }

        TaskMgr.getInstance().addFeatureTask(16);
        mBookHighLight = DBAdapter.getInstance().queryHighLightByKeyID(id);

        // 查询失败
        if (mBookHighLight == null) {
            // A non-positive id from addHighlight means the line already exists. The toast is
            // shown and the selection is dropped without a redraw.
            if (lastTimestamp <= 0) {
                APP.showToast(R.string.add_bookNote_isExist);
                dismissHighLight(false);
                return;
            }
        }

        String idea = mBookHighLight.remark;
        String paragraphe = mBookHighLight.summary;
        if (ConfigMgr.getInstance().getReadConfig().mLanguage) {
            if (!TextUtils.isEmpty(paragraphe))
                paragraphe = core.convertStrFanJian(paragraphe, 1);
        }

        // 打开笔记插件
        PluginRely.jumpPublisherAnnotation(String.valueOf(id), idea, paragraphe, 8466, true);
        CollectionEventLogger.logEvent(this, "", "a_annotate", "批注");
    }

    private void saveNote(String str) {
        // An empty remark is ignored and leaves the selection open.
        if (TextUtils.isEmpty(str)) {
            return;
        }
        if (mBookHighLight == null) {
            mBookHighLight = DBAdapter.getInstance().queryHighLightByKeyID(lastTimestamp);
        }
        // The idea location is filled in only while chapterIndex is still 0, that is, not yet set.
        // The chapter is stored 1-based.
        if (mBookHighLight != null && mBookHighLight.mIdea != null && mBookHighLight.mIdea.chapterIndex == 0) {
            // 设置笔记所属章节、段落及段落偏移
            mBookHighLight.mIdea.chapterIndex = layoutCore.getHighlightParagraphChapterIndex() + 1;
            mBookHighLight.mIdea.paragraphId = layoutCore.getHighlightParagraphID();
            mBookHighLight.mIdea.paragraphOffset = layoutCore.getHighlightParagraphSrcOff();
            mBookHighLight.mIdea.noteId = mBookHighLight.id;
            ideaManager.saveIdea(mBookHighLight);
        }
        // 添加笔记
        mBook.addRemark(mBookHighLight, str);
        ideaManager.saveIdea(mBookHighLight);

        //高亮图标显示
        if (mBookHighLight != null) {
            // Remembers which note was just edited so its icon can be drawn emphasised.
            HighLighter.sNoteIdForStrong = mBookHighLight.id;
        }

        clearHighLightSelection();

        scheduleRefresh();

        // Closes the tagging window, which is shown under the same id in showTaggingWindow.
        mControl.dissmiss(900000002);
    }

    private void addDefaultHighLight() {
        if (mBookHighLight == null) {
            int highlightColor = SPHelper.getInstance().getInt("HighlightColor", -36352);
            int notesType = SPHelper.getInstance().getInt("HighlightNotesType", HighLighter.NOTES_TYPE_LINE_DEFAULT);
            // 新增一条划线
            long id = mBook.addHighlight(null, highlightColor, notesType);
            TaskMgr.getInstance().addFeatureTask(16);
            // A negative id means the highlight already exists. The selection is cleared either
            // way.
            if (id < 0) {
                APP.showToast(R.string.add_bookNote_isExist);
            }
            clearHighLightSelection();
        }
    }

    final void deleteHighLight() {
        if (mBookHighLight != null) {
            mBook.deleteHighlight(mBookHighLight);
            if (mBookHighLight != null) {
                String bookName = BookIdeaKeys.getSyncKey(mBook.getBookItem());
                // A remote delete (type 2, by unique key) is queued only when the book has a
                // non-blank sync key.
                if (!StringUtil.isBlank(bookName)) {
                    ArrayList<String> list = new ArrayList<String>();
                    list.add(mBookHighLight.unique);
                    BookMarkSyncManager.getInstance().deleteMarks(2, bookName, list);
                }
                mBookHighLight = null;
            }
        } else {
            // Without a clicked highlight, the selected highlights are deleted instead.
            mBook.deleteSelectedHighlights();
        }
        clearHighLightSelection();
    }

    public String getBookIdText() {
        return String.valueOf(getBookId2());
    }

    public String getBookName() {
        if (mBook != null && mBook.getBookItem() != null) {
            return mBook.getBookItem().mName;
        } else {
            return "";
        }
    }

    final int getBookId2() {
        int bookId = 0;
        if (mBook != null && mBook.getBookItem() != null) {
            bookId = mBook.getBookItem().mBookID;
        }
        try {
            // The book item id wins; bookIdText is parsed only when that id is not positive.
            // Example: mBookID 0 and "123" give 123, while "abc" or null gives 0.
            if (bookId <= 0) {
                bookId = Integer.parseInt(bookIdText);
            }
        } catch (Exception ex) {
            bookId = 0;
        }
        return bookId;
    }

    private void setHighLightColor(int color) {
        applyHighLightColorDirect(color, true);
    }

    final void setHighLightColorAndType(int color, int notesType) {
        applyHighLightStyle(color, notesType, true);
    }

    private void applyHighLightColor(int color, boolean updateExisting) {
        applyHighLightColorDirect(color, updateExisting);
    }

    private void applyHighLightColorDirect(int color, boolean updateExisting) {
        applyHighLightStyle(color, 0, updateExisting);
    }

    private void applyHighLightStyle(int color, int notesType, boolean updateExisting) {
        // Only 0 and 1 are kept; any other type is stored as 1. Example: 2 becomes 1.
        boolean lineMode = notesType == 0 || notesType == 1;
        notesType = lineMode ? notesType : 1;
        // Stored as the defaults for the next selection; showHighLightWindow and
        // addDefaultHighLight read these keys back.
        SPHelper.getInstance().setInt("HighlightColor", color);
        SPHelper.getInstance().setInt("HighlightNotesType", notesType);

        if (highLighter != null) {
            highLighter.setSelectColor(color);
        }
        if (mBookHighLight == null) {
            // 新增一条划线
            long id = mBook.addHighlight(null, color, notesType);
            if (id < 0) {
                APP.showToast(R.string.add_bookNote_isExist);
            }
        } else {
            // 是笔记，只改变图片样式
            if (mBookHighLight.isNote()) {
                long id = mBook.setNoteType((NoteBean) mBookHighLight, notesType);
                if (id < 0) {
                    APP.showToast(R.string.add_failed);
                }
            } else {
                // 文字划线
                int oldNotesType = mBookHighLight.notesType;

                mBook.editHighlight(mBookHighLight, color, notesType);
                layoutCore.editHighlightItem(mBookHighLight.id, oldNotesType, mBookHighLight.getType());

                // 更新
                layoutCore.onRefreshPage(false);
                ideaManager.updateIdea(mBookHighLight);
            }
        }

        clearHighLightSelection();
        CollectionEventLogger.logEvent(this, "", "a_highlight", "划线");
    }

    private void showErrorDialog() {
        // Keys 0 to 5 are the list positions handed to ListDialogItemClickListener.
        Map<Integer, String> dataList = new ArrayMap<>();
        dataList.put(0, APP.getString(R.string.book_error_font));
        dataList.put(1, APP.getString(R.string.book_error_content));
        dataList.put(2, APP.getString(R.string.book_error_chapSort));
        dataList.put(3, APP.getString(R.string.book_error_ad));
        dataList.put(4, APP.getString(R.string.book_error_contentTitle));
        dataList.put(5, APP.getString(R.string.book_error_other));
        mListDialogHelper = new ListDialogHelper(getActivity(), dataList);

        ListDialogItemClickListener dropListener = new ListDialogItemClickListener(this);
        mListDialogHelper.buildDialogSys(getActivity(), dropListener, new DialogDismissListener(this)).show();
    }
}
