package com.torbedor.iReader.read.ui;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.core.serializedEpub.task.ChapDownloadTask;
import com.torbedor.iReader.core.serializedEpub.task.ReadOrderTask;
import com.torbedor.iReader.core.serializedEpub.task.ReadOrderTaskManager;
import com.torbedor.iReader.core.serializedEpub.task.ReadOrderTaskDispatcher;
import com.torbedor.iReader.read.Book.BookManager;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.ui.widget.LoadingViewInReadPage;
import com.torbedor.iReader.task.serial.TaskObservable;
import com.torbedor.iReader.task.serial.TaskObserver;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.net.HttpChannel;
import com.torbedor.read.iReader.plugin.R;

/**
 * 阅读页面的Activity：承载BookBrowserFragment
 * <p>
 * Host of the reader. It turns the intent that opens a book (file path, book id, chapter, read
 * position) into the arguments of a BookBrowserFragment and shows it. An online book whose file is
 * not there yet is first fetched: its download information is asked for and, once the book file
 * stands, the fragment is shown over the loading view.
 */
public class Activity_BookBrowser_TXT extends ActivityBase implements ImmersiveActivity {

    private static final String TAG = "Activity_BookBrowser_TXT";

    /*
     * The intent extras and the fragment arguments use the same keys: the activity copies the
     * extras into the arguments, changing the book id to the string the fragment reads.
     */
    public static final String INTENT_EXTRA_FILE_PATH = "FilePath";
    public static final String INTENT_EXTRA_BOOK_ID = "BookId";
    public static final String INTENT_EXTRA_CHAP_INDEX = "ChapIndex";
    public static final String INTENT_EXTRA_GOTO_CHAPTER = "GotoChapter";
    public static final String INTENT_EXTRA_READ_POSTION = "ReadPosition";
    public static final String INTENT_EXTRA_SHELF_HIDE = "ShelfHide";
    public static final String INTENT_EXTRA_ONLINE_READ = "OnlineRead";
    public static final String INTENT_EXTRA_FROM_WEB = "FromWeb";

    public static final String EXTRA_BOOK_PATH = INTENT_EXTRA_FILE_PATH;
    public static final String EXTRA_BOOK_ID = INTENT_EXTRA_BOOK_ID;

    public static final String KEY_PATH = INTENT_EXTRA_FILE_PATH;
    public static final String KEY_BOOK_PATH = INTENT_EXTRA_FILE_PATH;
    public static final String KEY_BOOK_ID = INTENT_EXTRA_BOOK_ID;
    public static final String KEY_CHAP_INDEX = INTENT_EXTRA_CHAP_INDEX;
    public static final String KEY_GOTO_CHAPTER = INTENT_EXTRA_GOTO_CHAPTER;
    public static final String KEY_POSITION = INTENT_EXTRA_READ_POSTION;
    public static final String KEY_FROM_SEARCH = INTENT_EXTRA_SHELF_HIDE;
    public static final String KEY_IS_EPUB = INTENT_EXTRA_ONLINE_READ;
    public static final String KEY_KEEP_POSITION = "KeepPosition";
    public static final String KEY_FILE_ID = "FileId";

    /**
     * Set when the opening intent names a chapter; the fragment applies the chapter once and
     * clears it.
     */
    public static boolean isJumpToChap;

    /** Arguments of the fragment that is shown next. */
    Bundle bundle;
    BookBrowserFragment bookFragment;
    String bookPath;
    int fileId = -1;
    boolean isRequesting;

    /* The loading page of an online book. */
    View loadingView;
    LoadingViewInReadPage loadingProgress;
    TextView downloadRateView;
    TaskObservable downloadTask;
    TaskObserver downloadCallback;
    boolean isDownloading;

    /* The chapter page shown after a chapter was accepted (ChapterAcceptRunnable). */
    boolean pending;
    TaskObservable pendingTask;
    BaseFragment chapterFragment;
    Bundle arguments;
    View topBar;
    View bottomBar;
    int containerId;
    View errorPanel;
    View contentPanel;

    /* Retry of a failed download (TxtClickListener). */
    View mLoadingView;
    View mErrorView;
    boolean mIsRetry;
    BookManager mBook;
    TaskObserver mDownloadListener;

    FrameLayout mRootLayout;
    private String mCloseReason;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mRootLayout = new FrameLayout(this);
        mRootLayout.setId(android.R.id.primary);
        setContentView(mRootLayout);
        containerId = mRootLayout.getId();
        setRequestedOrientation(ConfigMgr.getInstance().getReadConfig().mScreenDirection);

        bundle = buildArguments(getIntent());
        bookPath = bundle.getString(KEY_PATH);
        boolean online = bundle.getBoolean(KEY_IS_EPUB, false);
        int bookId = getBookId();
        if (online && bookId > 0 && (TextUtils.isEmpty(bookPath) || !FILE.isExist(bookPath))) {
            downloadBook(bookId);
        } else if (TextUtils.isEmpty(bookPath) && bookId > 0) {
            // Known by its id alone (a /reading link for a book not on the device): the order of its
            // first chapter downloads it as this reader's front task, then the book shows
            isDownloading = true;
            ReadOrderTaskDispatcher.getInstance().chapFee(bookId, 1, showWhenDownloaded(), false);
        } else if (TextUtils.isEmpty(bookPath) || FILE.isExist(bookPath) || !startPreparedDownload()) {
            showFragment();
        }
    }

    /**
     * The book file is not there yet: starts the chapter download that ReadOrderTaskDispatcher set
     * as the front task before it opened the book (a chapter asked for outside the reader), and
     * shows the book once the download is done. False when no such download waits.
     */
    private boolean startPreparedDownload() {
        ReadOrderTask task = ReadOrderTaskManager.getInstance().getFrontTask();
        if (!(task instanceof ChapDownloadTask) || !bookPath.equals(((ChapDownloadTask) task).getBookFullPathName())) {
            return false;
        }
        downloadTask = task;
        isDownloading = true;
        downloadCallback = showWhenDownloaded();
        ReadOrderTaskManager.getInstance().addTask(downloadTask, downloadCallback);
        return true;
    }

    /** Shows the book of a chapter download once it is done; a failed one closes the reader with the failure tip. */
    private TaskObserver showWhenDownloaded() {
        return new TaskObserver() {
            @Override
            public void update(final TaskObservable observable, final boolean finished, Object data) {
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        isDownloading = false;
                        APP.hideProgressDialog();
                        if (finished) {
                            bookPath = ((ChapDownloadTask) observable).getBookFullPathName();
                            bundle.putString(KEY_PATH, bookPath);
                            showFragment();
                        } else if (!isFinishing()) {
                            APP.showToast(APP.getString(R.string.chapter_accept_fail));
                            finish();
                        }
                    }
                });
            }
        };
    }

    /** A chapter order that failed before any download (the dispatcher's 90072, its tip shown) closes a reader with no book yet. */
    @Override
    protected void onHandleMessage(Message msg) {
        if (msg.what == 90072 && bookFragment == null) {
            finish();
        }
    }

    /**
     * Copies the intent extras into fragment arguments. The book id arrives as an int and is
     * handed on as a string; a chapter index marks a chapter jump.
     */
    private Bundle buildArguments(Intent intent) {
        Bundle args = intent.getExtras() != null ? new Bundle(intent.getExtras()) : new Bundle();
        Object id = args.get(INTENT_EXTRA_BOOK_ID);
        if (id != null) {
            args.putString(KEY_BOOK_ID, String.valueOf(id));
        }
        isJumpToChap = args.getInt(KEY_CHAP_INDEX, -1) >= 0;
        return args;
    }

    /**
     * Shows a new reader fragment with the current arguments, in place of any earlier one.
     */
    void showFragment() {
        if (bookFragment != null) {
            getCoverFragmentManager().finishFragment(bookFragment, false);
        }
        bookFragment = new BookBrowserFragment();
        bookFragment.setArguments(bundle);
        getCoverFragmentManager().startFragment(bookFragment, containerId);
        clearLoadingView();
    }

    /**
     * Asks the server for the download information of an online book; DownloadEventListener
     * takes the answer and ShowFragmentRunnable shows the book once its file stands.
     */
    private void downloadBook(int bookId) {
        FrameLayout loading = new FrameLayout(this);
        LoadingViewInReadPage progress = new LoadingViewInReadPage(this);
        progress.setId(R.id.loading_progress);
        loading.addView(progress, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        TextView rate = new TextView(this);
        rate.setId(R.id.download_rate);
        loading.addView(rate, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM));
        loadingView = loading;
        mRootLayout.addView(loadingView);
        isRequesting = true;
        HttpChannel channel = new HttpChannel();
        channel.setOnHttpEventListener(new DownloadEventListener(this, bookPath));
        channel.getUrlString(URL.appendURLParam(URL.URL_EPUB_HEADER_DOWNLOAD + bookId));
    }

    /** Removes the loading page of an online book, if it is shown. */
    public void clearLoadingView() {
        if (loadingView != null && loadingView.getParent() != null) {
            mRootLayout.removeView(loadingView);
        }
        loadingView = null;
        loadingProgress = null;
        downloadRateView = null;
    }

    /** Opens another book in this reader. */
    public void openBook(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        bundle = new Bundle();
        bundle.putString(KEY_PATH, path);
        bookPath = path;
        showFragment();
    }

    /** Opens the book of the given id, at the given path, again in this reader. */
    public void openBook(int bookId, String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        bundle = new Bundle();
        bundle.putString(KEY_PATH, path);
        bundle.putString(KEY_BOOK_ID, String.valueOf(bookId));
        bookPath = path;
        showFragment();
    }

    public int getBookId() {
        Bundle args = bundle != null ? bundle : getIntent().getExtras();
        if (args == null) {
            return 0;
        }
        try {
            return Integer.parseInt(String.valueOf(args.get(KEY_BOOK_ID)));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public String getHostFlag() {
        return getIntent().getStringExtra("hostFlag");
    }

    /**
     * The reader keeps the orientation of its settings (1 landscape, else portrait), whatever
     * is asked; setRequestedOrientationBySuper sets another one for a while (a full-screen video).
     */
    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        boolean land = ConfigMgr.getInstance().getReadConfig().mScreenDirection == 1;
        super.setRequestedOrientation(land ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    public void setRequestedOrientationBySuper(int requestedOrientation) {
        super.setRequestedOrientation(requestedOrientation);
    }

    public boolean isInMultiWindow() {
        return APP.isInMultiWindowMode;
    }

    /** Closes the reading menu when it is showing. */
    public void hideMenu() {
        if (mControl != null && mControl.isShowing(900000000)) {
            mControl.dissmiss(900000000);
        }
    }

    @Override
    public void restoreImmersive() {
        if (bookFragment != null) {
            bookFragment.updateSystemBar();
        }
    }

    @Override
    public boolean isReadingPage() {
        return true;
    }

    /* Records of why the reader failed or closed, for the log. */

    public void recordOpenError(String log) {
        LOG.E(TAG, "open error: " + log);
    }

    public void recordFinish(String log) {
        mCloseReason = log;
        LOG.E(TAG, "finish: " + log);
    }

    public void recordCloseReason(String reason) {
        mCloseReason = reason;
        LOG.E(TAG, "close: " + reason);
    }

    public void onOpenFailed(String log) {
        LOG.E(TAG, "open failed: " + log);
    }

    public void reportError(String log) {
        LOG.E(TAG, log);
    }

    public void logException(String log) {
        LOG.E(TAG, "exception: " + log);
    }

    @Override
    protected void onDestroy() {
        if (mCloseReason != null) {
            LOG.E(TAG, "closed, last reason: " + mCloseReason);
        }
        super.onDestroy();
    }
}
