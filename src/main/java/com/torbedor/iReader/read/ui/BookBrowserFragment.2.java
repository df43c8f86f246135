package com.torbedor.iReader.read.ui;
import android.app.Activity;
import android.content.Intent;
import android.os.Message;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.JNI.engine.ZLError;
import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.iReader.JNI.runtime.HighLighter;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.JNI.ui.JNIEventCallback;
import com.torbedor.iReader.JNI.ui.JNITokenLoader;
import com.torbedor.iReader.Platform.Collection.behavior.BID;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.app.ui.SystemBarTintManager;
import com.torbedor.iReader.core.fee.RefundManager;
import com.torbedor.iReader.module.idriver.business.IReadWidget;
import com.torbedor.iReader.online.DownloadOrderInfo;
import com.torbedor.iReader.plugin.DictPlugin;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.Book.BookManager;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.Core.Class.StyleHolder;
import com.torbedor.iReader.read.HighLine.ViewHighLight;
import com.torbedor.iReader.read.Tts.TtsController;
import com.torbedor.iReader.theme.loader.ThemeManager;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.OrderPresenter;
import com.torbedor.iReader.ui.view.bookCityWindow.CityWindowManager;
import com.torbedor.iReader.ui.view.bookCityWindow.CommonWindow;
import com.torbedor.iReader.ui.window.WindowChapterMark;
import com.torbedor.iReader.ui.window.WindowLineNote;
import com.torbedor.read.iReader.plugin.R;
import app.readtime.ReadStatTracker;
import chap.ChapPackHelper;
import chap.ChapPackManager;
import note.sync.BookMarkSyncManager;
import shelf.ShelfBookInfo;
import cache.BookCache;
import report.ChapterErrorReporter;
import report.ReportConfig;
import stat.EventReporter;
import event.EventType;
import java.lang.reflect.Field;

public class BookBrowserFragment extends BaseFragment<OrderPresenter>
        implements JNIEventCallback, JNITokenLoader, GlobalObserver.EpubFontSwitchObserver {
    public BookManager mBook;
    MotionEvent lastTouchEvent = null;
    public String bookPath;
    public String bookKey = "";
    SystemBarTintManager tintManager;
    public LayoutCore layoutCore;
    public BookViewContentRoot contentRoot;
    GalleryManager galleryManager;
    AnimationHelper feeWindow;
    HighLighter highLighter;
    TtsController ttsController;
    ScrollHelper chapterLoader;
    AudioPlayerController mLayoutHelper;
    ReadStatTracker exitListener;
    WindowLineNote lineNoteWindow;
    CommonWindow bookCityWindow;
    boolean autoScrollPending;
    int catalogIndex;
    Activity_BookBrowser_TXT hostActivity;
    private float brightnessLevel;
    /**
     * Static, so the value is shared by every instance of this fragment.
     */
    public static boolean autoScrollEnabled;
    public static boolean isTtsEnabled;
    boolean freeReadAllowed;
    boolean canSwitchPage = true;
    boolean addShelfChecked;
    IReadWidget readWidget;
    boolean loadInProgress;
    public boolean isLoading;
    boolean isDialogShown;
    boolean mIsDownloading;
    /**
     * Set once an open failure is recorded. It blocks the disableCloseAnim result on release.
     */
    private boolean mHasFullscreen;
    private View mRootView;
    /**
     * Holds the open-failure code and message for showOpenFailTip.
     */
    private StyleHolder readPositionHolder = new StyleHolder();
    long lastTimestamp;
    boolean mIsRefreshing = false;
    int mLoginChapterIndex = -1;
    private BookHighLight mBookHighLight;
    private boolean isEpubBook;
    boolean isNightMode = false;
    private View.OnKeyListener keyListener;
    private boolean isClosing;
    private boolean isDestroyed;
    private ViewHighLight highLightView;
    private WindowChapterMark chapterMarkWindow;
    private boolean hasNavigated;
    private String mCopyrightTip;
    private DictPlugin dictPlugin;
    private String mBookName;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Handlers are tried in a fixed order: gallery, fee window, chapter loader, audio player
        // (only while showing), then the city window. The first that consumes the key ends
        // dispatch.
        if (galleryManager != null && galleryManager.onKeyDown(keyCode, event)) {
            return true;
        }

        if (feeWindow != null && feeWindow.onKeyDown(keyCode, event)) {
            return true;
        }
        if (chapterLoader != null && chapterLoader.onKeyDown(keyCode, event)) {
            return true;
        }
        if (mLayoutHelper != null && mLayoutHelper.isShowing() && mLayoutHelper.onKeyDown(keyCode, event)) {
            return true;
        }
        if (bookCityWindow != null && bookCityWindow.isShown()) {
            CityWindowManager.getInstance().close(KeyEvent.KEYCODE_BACK, bookCityWindow);
            return true;
        }
        if (keyListener != null) {
            boolean intercept = keyListener.onKey(null, keyCode, event);
            if (intercept) {
                return intercept;
            }
        }
        // The search key opens search only when no window is shown, and it still falls through to
        // the base handling.
        if (event.getKeyCode() == KeyEvent.KEYCODE_SEARCH) {
            if (!mControl.hasShowWindow()) {
                openSearch(false);
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (chapterLoader != null && chapterLoader.onKeyUp(keyCode, event)) {
            return true;
        }
        if (keyListener != null) {
            boolean intercept = keyListener.onKey(null, keyCode, event);
            if (intercept) {
                return intercept;
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The Y of each ACTION_DOWN is kept, and the screen-on timer restarts on every touch.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            brightnessLevel = event.getY();
            hostActivity.restScreenOn();
        }
        // Lifting the finger cancels a pending message 8000 and clears the highlight selection.
        if (event.getAction() == MotionEvent.ACTION_UP && getHandler() != null
                && getHandler().hasMessages(8000)) {
            getHandler().removeMessages(8000);
            clearHighLightSelection();
        }

        // The highlight view only observes the event. Dispatch always continues to super.
        if (highLightView != null && highLightView.isShowing())
            highLightView.onTouchEvent(event);

        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 9:
                applyReadConfig();
                setTouchAndKeyListeners();
                isTtsEnabled = true;
                layoutCore.requestRender();
                break;
            case 17:
            case 18:
                applyReadConfig();
                hideNavigationBarIfHidden();
                setTouchAndKeyListeners();
                isTtsEnabled = true;
                layoutCore.requestRender();
                break;
            case 4096:
                if (resultCode == Activity.RESULT_CANCELED) {
                    layoutCore.onStopAutoScroll();
                    // The flag is cleared after sending, so message 627 is sent at most once per
                    // pending auto-scroll.
                    if (autoScrollPending && canSwitchPage) {

                        getHandler().sendEmptyMessage(627);

                        autoScrollPending = false;
                    }
                    ttsController.stop(BID.Scene.fee, true);

                    if (mControl.isShowing(900000004)) {
                        mControl.dissmiss(900000004);
                    }

                    if (mIsRefreshing) {
                        mIsRefreshing = false;
                        mLoginChapterIndex = -1;
                        if (!isOnlineBook() || !freeReadAllowed)
                            finish();
                        // This returns before the shared reset at the end of this case, so it
                        // clears the login fields itself and skips applyImmersiveFlags.
                        // canSwitchPage keeps its value on this path.
                        return;
                    }

                    // Without a refresh in progress, a cancel closes the reader unless free
                    // reading is allowed.
                    if (!freeReadAllowed) {
                        finish();
                    }
                } else if (resultCode == Activity.RESULT_OK) {
                    boolean downloadWholeBook = false;
                    if (data != null) {
                        downloadWholeBook = data.getBooleanExtra("downloadWholeBook", false);
                    }
                    if (downloadWholeBook) {
                        requestChapPackDownload();
                    }

                    if (mIsRefreshing && !isOnlineBook()) {
                        PluginRely.mRefreshBookDetail = true;
                    }
                    // Reads mIsRefreshing and mLoginChapterIndex before they are reset below.
                    checkPendingOrder(mIsRefreshing, mLoginChapterIndex);

                    if (data != null) {
                        if (data.getBooleanExtra("from_login", false)) {
                            orderChapter(0);
                        }
                    }

                    if (chapterMarkWindow != null) {
                        ChapPackManager.getInstance().requestChapPacks(getBookIdText(), getChapPackListener());
                    }

                    RefundManager.clearRefundLog(getBookIdInt());
                }
                // The reset runs for every result of request 4096 except a cancel while
                // refreshing, which returns early.
                mIsRefreshing = false;
                mLoginChapterIndex = -1;
                canSwitchPage = true;
                break;
            case 8451:
                layoutCore.onStopAutoScroll();

                if (Activity.RESULT_OK == resultCode) {
                    refreshTtsHelper();
                }
                // While refreshing, RESULT_OK hands off to message 413 and leaves mIsRefreshing
                // set for that step. Either outcome returns early and skips applyImmersiveFlags.
                if (mIsRefreshing) {
                    if (Activity.RESULT_OK == resultCode) {
                        getHandler().sendEmptyMessage(413);
                    } else {
                        mIsRefreshing = false;
                        mLoginChapterIndex = -1;
                        if (!isOnlineBook() || !freeReadAllowed) {
                            finish();
                        }
                    }
                    return;
                }
                break;
            case 8465:
            case 8466:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    boolean noChange = data.getBooleanExtra("publisherNoChange", false);
                    String content = data.getStringExtra("publisherContent");
                    if (noChange) {
                        if (TextUtils.isEmpty(content)) {
                            if (mPresenter != null && mBookHighLight != null) {
                                // Setting lastTimestamp to -1 before removing makes the highlight
                                // removal happen once per positive timestamp.
                                if (lastTimestamp > 0) {
                                    lastTimestamp = -1;
                                    mPresenter.removeHighLight(mBook, mBookHighLight);
                                }
                            }
                        }
                    } else {
                        String id = data.getStringExtra("publisherId");
                        if (requestCode == 8466) {
                            saveNote(content);
                            APP.showToast(R.string.save_success);
                        } else if (lineNoteWindow != null && lineNoteWindow.isShown()) {
                            lineNoteWindow.updateNoteFinish(id, content);
                        }
                    }
                } else {
                    if (mPresenter != null && mBookHighLight != null) {
                        if (lastTimestamp > 0) {
                            lastTimestamp = -1;
                            mPresenter.removeHighLight(mBook, mBookHighLight);
                        }
                    }
                }
                // Request 8466 always dismisses the highlight, whether the note was saved, left
                // unchanged or cancelled.
                if (requestCode == 8466) {
                    dismissHighLight(false);
                }
                break;
            case 8472:
                APP.showToast(mCopyrightTip);
                clearBookData();
                // mBook is nulled before finish, so releaseBookResources neither saves progress
                // nor notifies the shelf. The temporary-epub handling in finish is skipped too.
                mBook = null;
                finish();
                break;
            case 28672:
                if (resultCode == Activity.RESULT_OK) {
                    refreshTtsHelper();
                }
                break;
            default:
                break;
        }

        // Runs after every request code except the early-return paths.
        applyImmersiveFlags();
    }

    /**
     * Returns true only for a temporary epub. When not loading, the book must be absent from the
     * database and the backup-database flag off. When loading, purchaseState must be 0. Always
     * false once closing has begun.
     */
    final boolean shouldRedirectToShelf() {
        if (isClosing) {
            return false;
        }
        BookItem tempBookItem = null;
        if (mBook != null && mBook.getBookItem() != null) {
            tempBookItem = DBAdapter.getInstance().queryBookIDWithoutPath(mBook.getBookItem().mBookID, mBook.getBookItem().mFile);
        }
        if (isEpubBook && mBook != null && mBook.isTemporary()) {
            if (!isLoading) {
                if (tempBookItem == null && !ConfigMgr.getInstance().mBakDBBookOpening) {
                    return true;
                }
            } else if (mPresenter != null && mPresenter.purchaseState == 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void finish() {

        try {
            if (ttsController != null)
                ttsController.exit();

            // If the engine exists but no book is open and no load is running, this returns and
            // the activity stays open. TTS has already exited by this point.
            if ((layoutCore != null) && !layoutCore.isBookOpened() && !loadInProgress) {
                return;
            }
            if (showDownloadCacheDialog()){
                return;
            }

            DownloadOrderInfo.getInstance().clearPendingId();

            boolean epubBook = isEpubBook && mBook != null && mBook.isTemporary();
            boolean shouldHandleRedirect = false;
            BookItem bookItem = mBook == null ? null : mBook.getBookItem();
            boolean wasLoading = mPresenter != null && mPresenter.purchaseState == 0;


            // Book data is cleaned only for a temporary epub. If it is not loading, cleanup always
            // happens. If it is loading, cleanup happens only when purchaseState is 0.
            if (!isClosing && epubBook) {
                if (isLoading) {
                    shouldHandleRedirect = wasLoading;
                } else {
                    shouldHandleRedirect = true;
                }
            }
            if (shouldHandleRedirect) {
                BookItem tempBookItem = null;
                if (bookItem != null) {
                    tempBookItem = DBAdapter.getInstance().queryBookIDWithoutPath(bookItem.mBookID, bookItem.mFile);
                }
                if (tempBookItem != null) { // 已加入书架
                    DBAdapter.getInstance().deleteBook(tempBookItem.mID);
                } else if (!ConfigMgr.getInstance().mBakDBBookOpening && !addShelfChecked) { // 未加入书架
                    clearBookData();
                }
            }
            if (OrderPresenter.readOrderMap != null) {
                OrderPresenter.readOrderMap.clear();
            }
            closeReader();
        } catch (Exception e) {
            APP.clearBookStatus();
            ThemeManager.getInstance().release();
            getActivity().finish();
        }
    }

    final void closeReader() {
        releaseBookResources(false);
    }

    /**
     * Progress is saved only when async is false. closeReader always passes false, and the
     * position is written as 0,0.
     */
    private void releaseBookResources(boolean async) {
        APP.clearBookStatus();
        try {
            isLoading = false;
            isEpubBook = false;
            URL.URL_NAVI_BOOKBROWSER_2_ONLINE = "";

            if (mBook != null && !async)
                mBook.saveProgress(0.0F, 0.0F);

            if (highLighter != null) {
                highLighter.recycle();
            }

            if (layoutCore != null) {
                layoutCore.close();
                layoutCore.cancelOpen();
            }

            Intent data;
            // The result with disableCloseAnim is only set when no open failure was recorded.
            // finishWithOpenFailure sets mHasFullscreen, so its result code of 0 or 4 is not
            // overwritten here.
            if (isDestroyed && !mHasFullscreen) {
                data = new Intent();
                data.putExtra("disableCloseAnim", true);
                setResult(Activity.RESULT_OK, data);
                getActivity().setResult(Activity.RESULT_OK, data);
                isDestroyed = false;
            }
            if (mBook != null) {
                BookItem bookItem = mBook.getBookItem();

                // Bookmarks are synced under the book id together with the device brand and model
                // string.
                BookMarkSyncManager.getInstance().sync(bookItem.mID, DeviceInfor.mBrand + DeviceInfor.mModelNumber);

                // tell the bookshelf which book was closed
                if (APP.mBookShelfHandler != null) {
                    ShelfBookInfo bookInfo = new ShelfBookInfo();
                    bookInfo.resourceType = bookItem.mResourceType;
                    bookInfo.filePath = bookItem.mFile;
                    bookInfo.coverPath = bookItem.mCoverPath;
                    bookInfo.type = bookItem.mType;
                    bookInfo.name = bookItem.mName;
                    bookInfo.bookId = bookItem.mBookID;
                    bookInfo.inFolder = (DBAdapter.isFolderTypeBookShelf(bookItem.mClass));

                    // Message 1111115 carries the closed book's info to the bookshelf handler.
                    Message msg = Message.obtain();
                    msg.what = 1111115;
                    msg.obj = bookInfo;
                    APP.mBookShelfHandler.sendMessage(msg);
                }
            }
            if (readWidget != null) {
                readWidget.finish();
            }
        } catch (Exception e) {
            LOG.I("LOG", "===iReader Browser exitReader sava book===");
        }

        // These steps run even when the try block above threw, so the tracker stops, caches are
        // released and the activity always finishes.
        if (exitListener != null) {
            exitListener.stop(true);
        }
        BookCache.release(getBookIdInt());
        ChapPackHelper.reset();
        ThemeManager.getInstance().release();
        getHandler().removeMessages(920028);
        getActivity().finish();
        Util.overridePendingTransition(getActivity(), 0, R.anim.anim_book_read_out);
    }

    private void showOpenFailCode(int errorCode) {
        showOpenFailDialog(errorCode, null);
    }

    private void showOpenFailDialog(int errorCode, String errMsg) {
        finishWithOpenFailure(errorCode, errMsg, "");
    }

    private void finishWithOpenFailure(int errorCode, String errMsg, String statMsg) {
        // Result code 0 when isDestroyed is set, otherwise 4. It goes to both the fragment and the
        // activity. openBookOrderKeep is true when no book was loaded.
        int resultCode = isDestroyed ? 0 : 4;

        Intent extra = new Intent();
        extra.putExtra("OpenFailCode", errorCode);
        extra.putExtra("OpenFailMessage", errMsg);
        extra.putExtra("openBookOrderKeep", mBook == null);
        setResult(resultCode, extra);
        getActivity().setResult(resultCode, extra);
        // showOpenFailTip reads the failure back from this holder, so these fields must be set
        // before it runs.
        readPositionHolder.code = errorCode;
        readPositionHolder.message = errMsg;
        mHasFullscreen = true;

        // 提示错误信息
        showOpenFailTip(statMsg);
    }

    // 提示错误信息
    private void showOpenFailTip(String statMsg) {
        // Code 0 means no failure, and nothing is shown or reported.
        if (readPositionHolder != null && readPositionHolder.code != 0) {
            int failCode = readPositionHolder.code;
            String tip = readPositionHolder.message;
            switch (failCode) {
                case 20704:
                    // The passed message takes priority. The stock DRM-expired text is used only
                    // when it is empty.
                    if (TextUtils.isEmpty(tip)) {
                        tip = getString(R.string.tip_openbook_fail_drm_expired);
                    }
                    break;
                case 1:
                case 9:
                    tip = getString(R.string.tip_openbook_fail);
                    break;
                case 2:
                case 3:
                    tip = getString(R.string.tip_openbook_fail);
                    break;
                case 4:
                    tip = getString(R.string.tip_openbook_fail_nosupport);
                    break;
                case 6:
                    tip = getString(R.string.tip_openbook_fail_drm_net_invalid);
                    break;
                case 7:
                    tip = getString(R.string.tip_openbook_fail_drm_no_timestamp);
                    break;
                case 8:
                    tip = getString(R.string.tip_openbook_fail_drm_invalid);
                    break;
                case 10:
                    tip = getString(R.string.network_general_error);
                    break;
                case 20706:
                    // the message passed with the failure is shown as it is
                    break;
                case 20707:
                    tip = getString(R.string.tip_openbook_fail_drm_usr_invalid);
                    break;
                default: {
                    if (isOnlineBook() && freeReadAllowed) {
                        tip = getString(R.string.chapter_accept_fail);
                    } else {
                        tip = getString(R.string.tip_openbook_fail);
                    }
                    break;
                }

            }

            // only failures 1 and 9 are reported together with the engine error
            if ((failCode == 1 || failCode == 9) && !mIsDownloading && ReportConfig.shouldReport(bookPath)) {
                ArrayMap<String, String> params = new ArrayMap<>();
                params.put("book_id", getBookIdText());
                params.put("bookPath", bookPath);
                ZLError error = null;
                // Online books report the last error and a 1-based chapter number, for example
                // index 4 becomes "5". Other books report the open error.
                if (isOnlineBook()) {
                    error = layoutCore.getLastError();
                    params.put("serialized_epub_mark", String.valueOf(1));
                    params.put("chapter_id", String.valueOf(core.getPositionChapIndex(layoutCore.getPosition()) + 1));
                } else {
                    error = (layoutCore.getOpenError());
                }
                if (error != null && error.code > 0) {
                    // Error 408 marks the book for redownload instead of sending a report.
                    if (error.code == 408) {
                        APP.setReDownloadBookItem(mBook.getBookItem());
                    } else {
                        params.put("scene_reason_code", String.valueOf(error.code));
                        String errMsg = error.toString();
                        if (isOnlineBook()) {
                            errMsg = "getLastError=" + errMsg + " ; getOpenError=" + (layoutCore.getOpenError() == null ? "" : layoutCore.getOpenError().toString());
                        }
                        params.put("error_msg", (statMsg == null ? "" : statMsg) + errMsg);
                        // Failure 1 maps to scene_reason "6" and failure 9 to "7". Free-read books
                        // go to the chapter reporter, and the others to the open-book event.
                        params.put("scene_reason", failCode == 1 ? "6" : "7");
                        params.put("isOpenBook", freeReadAllowed ? "0" : "1");
                        if (freeReadAllowed) {
                            ChapterErrorReporter.getInstance().report(params);
                        } else {
                            EventReporter.report(EventType.OPEN_BOOK, params);
                        }
                    }
                }
            }

            // An empty tip, for example code 20706 with no message, shows no toast.
            if (!TextUtils.isEmpty(tip)) {
                APP.showToast(tip);
            }
        }
    }

    /**
     * Looks up WindowManager.LayoutParams.buttonBrightness by reflection. The field is cached
     * statically once found.
     */
    static class ButtonBrightnessHelper {
        static boolean findBrightnessField() {
            if (brightnessField == null) {
                try {
                    Class lpClass = Class.forName("android.view.WindowManager$LayoutParams");
                    brightnessField = lpClass.getField("buttonBrightness");
                    return true;
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                } catch (NoSuchFieldException e) {
                    e.printStackTrace();
                }
                // A failed lookup leaves the cache empty, so each later call tries the lookup
                // again.
                return false;
            } else {
                return true;
            }
        }

        static void setButtonBrightness(WindowManager.LayoutParams lp, float brightness) {
            // This is a no-op until findBrightnessField has succeeded. Reflection errors are
            // printed and ignored.
            if (brightnessField == null) {

                return;

            }
            try {
                brightnessField.setFloat(lp, brightness);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }

        private static Field brightnessField;
    }

}
