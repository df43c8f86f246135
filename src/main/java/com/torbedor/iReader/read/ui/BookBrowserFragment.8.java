package com.torbedor.iReader.read.ui;
import android.database.ContentObserver;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.util.ArrayMap;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.TextView;
import autoscroll.AutoScrollController;
import bookcache.BookCacheManager;
import bookcache.BookStateManager;
import bookpath.BookPathUtil;
import chappack.DownloadCallback;
import com.torbedor.iReader.DB.AssetStore;
import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.iReader.JNI.runtime.HighLighter;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.JNI.ui.JNIEventCallback;
import com.torbedor.iReader.JNI.ui.JNIHtmlItem;
import com.torbedor.iReader.JNI.ui.JNIMessageStrs;
import com.torbedor.iReader.JNI.ui.JNITokenLoader;
import com.torbedor.iReader.Platform.Collection.EventCollector;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.app.ui.SystemBarTintManager;
import com.torbedor.iReader.core.serializedEpub.bean.ChapPackFeeInfo;
import com.torbedor.iReader.idea.IdeaManager;
import com.torbedor.iReader.module.idriver.business.IReadWidget;
import com.torbedor.iReader.plugin.DictPlugin;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.Book.BookManager;
import com.torbedor.iReader.read.Book.EpubBook;
import com.torbedor.iReader.read.Config.ConfigChanger;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.OrderPresenter;
import com.torbedor.iReader.ui.view.widget.dialog.AlertDialogController;
import com.torbedor.iReader.ui.window.AbsWindow;
import com.torbedor.iReader.ui.window.WindowAddShelfNotice;
import com.torbedor.iReader.ui.window.WindowAllFont;
import com.torbedor.iReader.ui.window.WindowChapterMark;
import com.torbedor.iReader.ui.window.WindowReadMenuBar;
import com.torbedor.iReader.ui.window.WindowReadNoteBubble;
import com.torbedor.iReader.ui.window.WindowReadNoteHighlight;
import com.torbedor.read.iReader.plugin.R;
import download.ChapPackManager;
import download.ChapPackTask;
import download.DownloadCenter;
import download.TokenDownloader;
import statusbar.StatusBarHelper;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class BookBrowserFragment extends BaseFragment<OrderPresenter> implements
        JNIEventCallback, JNITokenLoader, GlobalObserver.EpubFontSwitchObserver {
    public BookViewContentRoot contentRoot;
    public LayoutCore layoutCore;
    public IdeaManager ideaManager;
    IReadWidget readWidget;
    String bookIdText;
    int catalogIndex;
    private float brightnessLevel;
    boolean addShelfChecked;
    public static boolean isTtsEnabled = false;
    boolean isTtsRunning = false;
    public static boolean autoScrollEnabled;
    public String bookKey = "";
    AbsWindow chapterWindow;
    boolean isInitialized;
    public boolean isLoading;
    private ArrayMap<String, String> chapterNameMap = new ArrayMap<>();
    private int chapIndexPending = -1;
    int mLoginChapterIndex = -1;
    private int[] mMargins = new int[]{0, 0, 0, 0};
    public ConfigChanger configChanger;
    public BookManager mBook;
    private int lastSizeMode;
    private boolean isDeleteDialogShown = false;
    boolean isDialogShown = false;
    private boolean isDestroyed;
    private int lastOrientation;
    Activity_BookBrowser_TXT bookBrowserActivity;
    SystemBarTintManager systemBarTintManager;
    WindowReadMenuBar mMenuBar;
    private WindowAllFont mAllFontWindow;
    boolean isChapterReady;
    boolean isPageLoaded;

    public ArrayList<View> getBottomViews() {
        ArrayList<View> listPopupWindow = new ArrayList<>();
        if (mMenuBar != null && mMenuBar.getBottomView() != null) {
            listPopupWindow.add(mMenuBar.getBottomView());
        }
        if (mAllFontWindow != null && mAllFontWindow.getBottomView() != null) {
            listPopupWindow.add(mAllFontWindow.getBottomView());
        }
        if (mAutoScrollWindow != null && mAutoScrollWindow.getBottomView() != null) {
            listPopupWindow.add(mAutoScrollWindow.getBottomView());
        }
        if (chapterWindow != null && chapterWindow.getBottomView() != null) {
            listPopupWindow.add(chapterWindow.getBottomView());
        }
        // Returns null, not an empty list, when no window has a bottom view, so callers must check
        // for null.
        return listPopupWindow.size() > 0 ? listPopupWindow : null;
    }

    public void showDeleteContentDialog() {
        if (isDeleteDialogShown) {
            return;
        }
        // The dialog shows only if the per-book flag, stored under the prefix plus the book id, is
        // set to true.
        if (!AssetStore.getInstance().getBoolean("chapter_content_delete_dialog" + getBookId2(), false)) {
            return;
        }
        if (getActivity() == null || !(getActivity() instanceof ActivityBase)) {
            return;
        }
        if (mBook instanceof EpubBook
                && !mBook.isLocalBook()) {
            // Set before showing so repeated calls don't stack dialogs. It is never reset in this
            // class.
            isDeleteDialogShown = true;
            AlertDialogController controller = ((ActivityBase) getActivity()).getAlertDialogController();
            ViewGroup viewDelete = (ViewGroup) View.inflate(getActivity(), R.layout.delete_content_check, null);
            Util.applyAlertDialogCenterMargin(viewDelete);
            TextView textView = (TextView) viewDelete.findViewById(R.id.delete_content_show);
            textView.setText(R.string.read_chap_error_delete_content);
            CheckBox mCheckbox = (CheckBox) viewDelete.findViewById(R.id.delete_source_checkbox);
            mCheckbox.setOnClickListener(new ShowAgainCheckListener(this, mCheckbox));
            viewDelete.findViewById(R.id.checkbox_container).setOnClickListener(new ToggleCheckListener(this, mCheckbox));
            controller.setListenerResult(new DeleteCacheDialogListener(this, mCheckbox));
            controller.showDialogSingle(getActivity(), viewDelete, APP.getString(R.string.ask_tital), APP.getString(R.string.btn_cancel),
                    "", APP.getString(R.string.btn_ok), false, true);
        }
    }

    public void setReadingPadding(int[] padding) {
        this.mMargins = padding;
    }

    public void resetBookPosition() {
        if (mBook != null) {
            mBook.setReadPosition(0, 0);
        }
    }

    /**
     * Invalid means no book, a local book, an over status of 1, or a book id of 0.
     */
    private boolean isBookInvalid() {
        return mBook == null || mBook.getBookItem() == null || mBook.isLocalBook()
                || mBook.getBookItem().mBookOverStatus == 1 || mBook.getBookItem().mBookID == 0;
    }

    @Override
    public byte[] loadToken(int chapIndex, int tokenType) {
        // The download fills chapBodyReturn as a side result. It is handed to the main thread,
        // while the bytes go straight back to the caller.
        StringBuilder chapBodyReturn = new StringBuilder();
        byte[] result = TokenDownloader.download(chapIndex, tokenType,
                chapBodyReturn);

        IreaderApplication.getInstance().runOnMainThread(
                new ApplyTextRunnable(this, chapBodyReturn));
        return result;
    }

    AutoScrollController mAutoScrollController;
    AbsWindow mAutoScrollWindow;
    private DictPlugin dictPlugin;
    private View mRootView;
    private WindowChapterMark chapterMarkWindow;

    /**
     * Null when the chapter mark window is absent, and passed straight to startDownload.
     */
    public ChapPackTask.ChapPackDownloadListener getChapPackListener() {
        if (chapterMarkWindow != null) {
            return chapterMarkWindow.getChapPackDownloadListener();
        }
        return null;
    }

    public DownloadCallback getChapPackObserver() {
        if (chapterMarkWindow != null) {
            return chapterMarkWindow.getChapPackDownloadObserver();
        }
        return null;
    }

    /**
     * 处理章节包计费信息消息
     */
    private void handleChapPackFeeMessage(Message msg) {
        // The whole path casts mBook to EpubBook, so it runs only for online books.
        if (!isOnlineBook()) {
            return;
        }

        if (msg.obj != null && msg.obj instanceof ChapPackFeeInfo) {
            ChapPackFeeInfo feeInfo = (ChapPackFeeInfo) msg.obj;
            // A start after the end means nothing is left to fetch. The fee order is restarted
            // only when the book has a catalog and startIndex does not pass its size.
            if (feeInfo.startIndex > feeInfo.endIndex) {
                APP.showToast(APP.getResources().getString(
                        R.string.chap_download_buy_fail));
                int catalogCount = layoutCore.getCatalogCount();
                if (catalogCount > 0 && feeInfo.startIndex <= catalogCount) {
                    if (mControl != null
                            && mControl
                            .isShowing(900000008)) {
                        mControl.dissmiss(900000008);
                    }
                    startFeeOrder(0, true);
                }
            } else {
                boolean isAllowDownload = false;
                // With empty assetInfo the flag stays false and the chapter-pack download runs.
                if (!StringUtil.isEmpty(feeInfo.assetInfo)) {
                    // 区间格式为 "起始章-结束章"，逗号分隔
                    try {
                        String[] preferParts = feeInfo.assetInfo
                                .split(",");
                        for (String preferPart : preferParts) {
                            String[] parts = preferPart.split("-");
                            if (parts.length == 2) {
                                int endCid = Integer.parseInt(parts[1].trim());
                                // Ranges that end before startIndex are skipped without parsing
                                // their start. Parts that don't split into exactly two pieces are
                                // ignored.
                                if (endCid >= feeInfo.startIndex) {
                                    int startCid = Integer.parseInt(parts[0].trim());
                                    if (startCid <= endCid) {
                                        for (int cid = startCid; cid <= endCid; cid++) {
                                            // Only chapters from startIndex onward count. A range
                                            // "2-8" with startIndex 5 checks ids 5 to 8.
                                            if (cid < feeInfo.startIndex) {
                                                continue;
                                            }
                                            // Range ids count from 1, as startIndex does, while
                                            // isChapterMissing takes a 0-based index; so id 5
                                            // checks index 4.
                                            if (((EpubBook) mBook).isChapterMissing(cid - 1)) {
                                                isAllowDownload = true;
                                                break;
                                            }
                                        }
                                    }

                                    if (isAllowDownload) {
                                        break;
                                    }
                                }
                            }

                        }
                        // At this point the flag is true only if some listed range holds a missing
                        // chapter at or after startIndex. Inverting it means a missing chapter
                        // leads to the chapter-pack download below, and no missing chapter leads
                        // to the fee order instead.
                        isAllowDownload = !isAllowDownload;
                    } catch (Exception e) {
                        isAllowDownload = false;
                    }
                }
                if (isAllowDownload) {
                    if (mControl != null
                            && mControl
                            .isShowing(900000008)) {
                        mControl.dissmiss(900000008);
                    }
                    startFeeOrder(0, true);
                } else {
                    ChapPackManager.getInstance().startDownload(1, "", feeInfo,
                            getChapPackObserver(), getChapPackListener());
                }
            }
        }
    }

    private boolean feeOrdering;

    /**
     * 请求下载章节包
     */
    private void requestChapPackDownload() {
        if (!isOnlineBook()) {
            return;
        }
        // Runs only while a fee order is pending and a book is open. It stops if a task already
        // exists for the book path or the attachment path, so downloads are not started twice.
        if (feeOrdering && mBook != null) {
            // 书籍是否已经在下载
            String cpsId = BookPathUtil
                    .getBookPath(getBookIdText());
            if (DownloadCenter.getInstance().getTask(cpsId) != null) {
                return;
            }
            // 书籍附件是否正在下载
            cpsId = BookPathUtil
                    .getAttachmentPath(getBookIdText());
            if (DownloadCenter.getInstance().getTask(cpsId) != null) {
                return;
            }

            int cursor = mBook.getCurrentChapterIndex();

            // Walks from the current chapter to the first missing one. Example: current index 3,
            // chapters 3 and 4 present, 5 missing gives cursor 5 and startIndex 6. With none
            // missing, startIndex is the chapter count plus one.
            while (cursor < mBook.getChapterCount() && !((EpubBook) mBook).isChapterMissing(cursor)) {
                cursor++;
            }
            // 从1开始计数
            cursor += 1;

            ChapPackFeeInfo feeInfo = new ChapPackFeeInfo();
            feeInfo.bookId = getBookId2();
            feeInfo.bookName = getBookName();
            feeInfo.startIndex = cursor;
            String url = URL.appendURLParam(URL.URL_EBK3_KEY_DOWNLOAD
                    + getBookIdText());

            ChapPackManager.getInstance().startDownload(1, url, feeInfo,
                    getChapPackObserver(), getChapPackListener());
        }
    }

    public void onMenuViewAttached(View view) {
    }

    private void reportChapAdShow(String adId) {
        LOG.D("chapad2", "reportChapAdShowEvent mBook: " + mBook + " adId: " + adId);
        if (mBook == null || mBook.getBookItem() == null) {
            return;
        }
        String bookId = "" + mBook.getBookItem().mBookID;
        LOG.D("chapad2", "reportChapAdShowEvent done, bookId: " + bookId + " bookName: " + mBook.getBookItem().mName + " adId: " + adId);
    }

    private void checkShowAddWindow() {
        // The delay is 300000 ms, that is 5 minutes. It is queued only if not yet checked and the
        // book can go to the shelf.
        boolean show = !addShelfChecked && canAddToShelf();
        LOG.D("add2", "checkShowAddWindow show: " + show);
        if (!show) {
            return;
        }
        Handler handler = getHandler();
        if (handler != null) {
            handler.sendEmptyMessageDelayed(920028, 300000L);
        }
    }

    private void showAddShelfWindow() {
        LOG.D("add2", "showAddShelfWindow");
        WindowAddShelfNotice notice = new WindowAddShelfNotice(getActivity());
        notice.setListenerMenuBar(new AddShelfNoticeListener(this, notice));
        mControl.show(900000012, notice);
        Handler handler = getHandler();
        if (handler != null) {
            // Message 920029 follows 5000 ms, that is 5 seconds, after the notice is shown.
            handler.sendEmptyMessageDelayed(920029, 5000);
        }
        EventCollector.onEvent("toast_add_bookshelf", "加入书架");
    }

    private void releaseBook() {
        // release gets null when no book is loaded. The cache and state are cleared only for a
        // real item.
        BookItem item = mBook == null ? null : mBook.getBookItem();
        BookManager.release(item);
        if (item != null) {
            BookCacheManager.getInstance().clear(item.mBookID);
            BookStateManager.getInstance().clear(item.mBookID);
        }
    }

    final void updateStatusBarColor() {
        // Night mode uses the night tint and turns off light status bar icons; day mode does the
        // opposite. The tint is skipped if no tint manager exists.
        if (ConfigMgr.getInstance().getGeneralConfig().isReadNightMode()) {
            if (systemBarTintManager != null) {
                systemBarTintManager.setStatusBarTintResource(R.color.nightReadLayout);
            }
            StatusBarHelper.setDarkStatus(getActivity(), false);
        } else {
            if (systemBarTintManager != null) {
                systemBarTintManager.setStatusBarTintResource(R.color.read_menu_bg);
            }
            StatusBarHelper.setDarkStatus(getActivity(), true);
        }
    }

    static class ButtonBrightnessHelper {
        private static Field buttonBrightnessField;

        /**
         * The field is looked up by reflection once and cached in a static. A failed lookup leaves
         * it null, so every later call tries again.
         */
        static boolean findBrightnessField() {
            if (buttonBrightnessField != null) {
                return true;
            }
            try {
                Class<?> clazzLayoutParam = Class.forName("android.view.WindowManager$LayoutParams");
                buttonBrightnessField = clazzLayoutParam.getField("buttonBrightness");
                return true;
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (NoSuchFieldException e) {

                e.printStackTrace();
            }
            return false;
        }

        /**
         * Does nothing unless findBrightnessField has succeeded. Reflection errors are only
         * printed.
         */
        static void setButtonBrightness(WindowManager.LayoutParams lp, float brightness) {
            if (buttonBrightnessField == null) {
                return;
            }
            try {
                buttonBrightnessField.setFloat(lp, brightness);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }


    private static class FragmentIdeaListener implements IdeaManager.OnIdeaChangedListener {

        /**
         * A weak reference, so a registered listener does not keep the fragment alive.
         */
        private WeakReference<BookBrowserFragment> fragmentRef;

        public FragmentIdeaListener(BookBrowserFragment browserFragment) {
            fragmentRef = new WeakReference<>(browserFragment);
        }

        @Override
        public void onIdeaListChanged(boolean isRefresh, ArrayList<Integer> addedChapIdList) {
            if (fragmentRef == null || fragmentRef.get() == null || fragmentRef.get().layoutCore == null) {
                return;
            }
            // 只要涉及当前章节的想法页有变化 都重新加载当前chapIdx章
            if (addedChapIdList.contains(fragmentRef.get().chapIndexPending)) {
                fragmentRef.get().layoutCore.applyConfigChange();
                fragmentRef.get().scheduleRefresh();
            }
        }
    }

    private void startTts() {

    }

    private void onReadingStarted() {

    }

    private void onTextSelected(String textSelection) {

    }

    private final void onHighlightAreaChanged(JNIMessageStrs textSelection,
                                              Rect rect) {

    }

    final void onChapterChanged() {

    }

    final void onPageChanged() {

    }

    final void onPageFlipped(int pageType) {

    }

    private void onSpeakStateChanged(String extra, boolean speaking,
                                     boolean isFromUser) {

    }

    private void onBookClosed() {

    }

    class HardKeyListener implements View.OnKeyListener {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // While any window is showing, volume keys return false and never reach the layout
            // core. Other keys are converted to layout-core codes and actions.
            if (mControl.hasShowWindow()) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_VOLUME_UP:
                    case KeyEvent.KEYCODE_VOLUME_DOWN:
                        return false;
                    default:
                        break;
                }
            }

            int keyCodeReturn = Util.getJNIKeyEventCode(event);
            int actionReturn = Util.getJNIKeyEventAction(event);

            return layoutCore.onKey(keyCodeReturn,
                    actionReturn);
        }
    }

    class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onScroll(MotionEvent downEvent, MotionEvent event,
                                float distanceX, float distanceY) {
            // The gesture callbacks may get null events; returning false leaves them unhandled.
            // Coordinates are truncated to int for the layout core.
            if (downEvent == null || event == null) {
                return false;
            }
            if (layoutCore.onScroll((int) downEvent.getX(),
                    (int) downEvent.getY(), (int) event.getX(),
                    (int) event.getY(), distanceX, distanceY)) {
                return true;
            }
            return super.onScroll(downEvent, event, distanceX, distanceY);
        }

        @Override
        public boolean onFling(MotionEvent downEvent, MotionEvent event,
                               float velocityX, float velocityY) {
            if (downEvent == null || event == null) {
                return false;
            }
            if (layoutCore.onFliping((int) downEvent.getX(),
                    (int) downEvent.getY(), (int) event.getX(),
                    (int) event.getY(), velocityX, velocityY)) {
                return true;
            }
            return super.onFling(downEvent, event, velocityX, velocityY);
        }

        @Override
        public boolean onSingleTapUp(MotionEvent event) {
            if (event == null) {
                return false;
            }
            if (layoutCore.onSingleTap((int) event.getX(),
                    (int) event.getY())) {
                return true;
            }
            return super.onSingleTapUp(event);
        }

        @Override
        public void onLongPress(MotionEvent event) {
            if (event == null) {
                return;
            }
            if (!layoutCore.onLongPress((int) event.getX(), (int) event.getY())) {
                super.onLongPress(event);
            }
        }
    }

    @Override
    public String getEventPageKey() {
        return "id=" + bookIdText;
    }

    @Override
    public String getEventPageName() {
        return "书籍阅读页";
    }

    @Override
    public JNIHtmlItem onLoadFeeHtml(int chapIndex) {
        return null;
    }

    @Override
    public JNIHtmlItem onLoadPagePatchHtml(int pageIndex, int chapIndex,
                                           boolean isChapEnd, boolean isBookEnd) {

        return null;
    }

    @Override
    public JNIHtmlItem onLoadPageAdHtml(int pageIndex, int chapIndex, RectF lastReadRect, RectF lastWeComp, int marginTop, boolean fullComp) {

        return null;
    }

    private void registerBrightnessObserver() {
        // The Handler binds to the calling thread's Looper, so this must run on a thread that has
        // one. Changes under the brightness URI are reported too.
        brightnessObserver = new BrightnessObserver(this, new Handler());
        getActivity().getContentResolver().registerContentObserver(
                Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS),
                true,
                brightnessObserver);
    }

    private ContentObserver brightnessObserver;

    @Override
    public void onNightChanged() {

    }

    private void showNoteBubble(String noteKey) {
        // An empty key looks up highlights by the emphasized note id. Nothing is shown when the
        // query is null or empty.
        List<BookHighLight> bookHighlights = StringUtil.isEmpty(noteKey) ? mPresenter.queryHighlights(HighLighter.sNoteIdForStrong)
                : mPresenter.queryHighlightsByKey(noteKey);
        if (bookHighlights == null || bookHighlights.size() == 0) return;
        ReadNoteBubbleClickListener listener = new ReadNoteBubbleClickListener(BookBrowserFragment.this);
        // The bubble gets the content root's measured size, so it is only right after layout has
        // run.
        int w = contentRoot.getMeasuredWidth();
        int h = contentRoot.getMeasuredHeight();
        mControl.show(900000013, new WindowReadNoteBubble(getContext(), bookHighlights, listener, w, h, layoutCore));
    }

    final void dismissNoteBubble() {
        dismissNoteBubbleAndReset(true);
    }

    /**
     * Passing false hides the bubble and clears the note state without scheduling a redraw.
     */
    private void dismissNoteBubbleAndReset(boolean isReset) {
        mControl.dissmiss(900000013);
        resetNoteHighlight(isReset);
    }

    private void resetNoteHighlight(boolean isRefresh) {
        // -1 is the "no emphasized note" value the touch detector tests with >= 0.
        HighLighter.sNoteIdForStrong = -1;
        HighLighter.sIsShowNoteNaviIcon = false;
        if (isRefresh) {
            scheduleRefresh();
        }
    }

    private void showNoteHighlight(RectF actionBounds) {
        NoteHighlightClickListener listener = new NoteHighlightClickListener(BookBrowserFragment.this);
        mControl.show(900000014, new WindowReadNoteHighlight(getContext(), actionBounds, listener));
    }

    class TouchDetector extends GestureDetector {
        public TouchDetector(OnGestureListener listener) {
            super(BookBrowserFragment.this.getActivity(), listener);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (event == null) {
                return false;
            }

            // A value of 0 or more marks an emphasized note. Any touch clears it and redraws
            // before the event goes further.
            if (HighLighter.sNoteIdForStrong >= 0) {
                resetNoteHighlight(true);
            }

            // A touch during auto scroll only stops the scroll and is consumed; the page gets
            // nothing from it.
            if (mAutoScrollController != null
                    && mAutoScrollController.isRunning()) {
                mAutoScrollController.stop();
                return true;
            }

            int action = Util.getJNIMotionEventAction(event);

            int x = (int) event.getX();
            int y = (int) event.getY();

            boolean processed = false;

            // 如果动画移动了位置，那么按照实际事件计算
            if (Build.VERSION.SDK_INT >= 14) {
                // x and y get the content root's translation added, while the raw event position
                // is passed next to them, so the layout core sees both.
                x += getViewTranslation(contentRoot, true);

                y += getViewTranslation(contentRoot, false);
            }

            // The layout core may consume the event before the gesture detector sees it.
            if (layoutCore.onTouchEventBeforeGST((int) event.getX(),
                    (int) event.getY(), x, y, action)) {
                return true;
            }
            // Exceptions from the detector are printed and treated as not processed.
            try {
                processed = super.onTouchEvent(event);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (processed) {
                return true;
            }
            // Reached only when neither the layout core nor the detector consumed the event.
            layoutCore.onTouchEventAfterGST((int) event.getX(),
                    (int) event.getY(), x, y, action);

            return false;
        }
    }
}
