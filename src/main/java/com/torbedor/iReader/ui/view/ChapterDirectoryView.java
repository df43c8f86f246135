/*
 * Vertical layout that shows a book's table of contents: a header with cover, name, author and
 * read time, a download button, a sync-progress button and a chapter ListView. The constructor
 * binds the views and sets the download button. setChapters must run before updateEmptyState,
 * startSync, downloadRemainingChapters or the row listeners, because adapter is null until then.
 * The package-visible fields are shared with the listener classes of this package, which read them
 * and call back into methods such as startSync and downloadRemainingChapters. Download progress
 * reaches the view through listeners that call updateDownloadProgress.
 */
package com.torbedor.iReader.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.torbedor.iReader.core.serializedEpub.task.ReadOrderTaskDispatcher;
import com.torbedor.iReader.core.serializedEpub.task.ReadOrderTaskManager;
import com.torbedor.iReader.core.serializedEpub.SerializedEpubUtils;
import com.torbedor.iReader.core.serializedEpub.task.ChapPackDownloadTask;
import com.torbedor.iReader.task.serial.TaskObserver;
import app.reader.helper.BookCatalogLoader;
import app.reader.list.ChapterListAdapter;
import app.reader.list.DualItemCallback;
import app.readtime.ReadStatTracker;

import com.torbedor.iReader.JNI.parser.ChapterItem;
import com.torbedor.iReader.JNI.parser.SerialEpubChapterItem;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.core.serializedEpub.bean.ChapPackFeeInfo;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.Book.BookManager;
import com.torbedor.iReader.read.Book.EpubBook;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.Core.RenderConfig;
import com.torbedor.iReader.reject.VersionCode;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.widget.BookCoverView;
import com.torbedor.read.iReader.plugin.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 书籍目录视图
 */
public class ChapterDirectoryView extends LinearLayout  {
    private BookCoverView coverView;
    private TextView nameView;
    private TextView authorView;
    private TextView readTimeView;
    private TextView progressQueryView;
    TextView downloadView; // 一键包下载
    private RenderConfig renderConfig;
    ListView listView;
    private TextView chapterCountView; // 章节数量
    public int fontColor;
    /**
     * Combined with isFeeBook and allChaptersLocked in shouldShowDownload to decide whether the
     * download button shows.
     */
    private boolean downloadable;
    BookManager book;
    /**
     * Null until setChapters builds it; updateEmptyState, startSync and the row click listeners
     * use it without a null check.
     */
    ChapterListAdapter adapter;
    //listview列表scroll状态变化事件监听变量.
    int scrollState = 0;
    //对于支持多章节信息加载的书籍，请求同步加载,挂载于listview上.
    BookCatalogLoader syncHelper;
    private ChapPackDownloadTask.ChapPackDownloadProgressListener progressListener;
    private TaskObserver packCallback;

    /**
     * When set, a sync-button click first uploads through it; SyncFinishCallback then clears it
     * and starts the catalog sync.
     */
    ReadStatTracker syncTask;

    /**
     * Receives row taps as onFirstAction and long presses as onSecondAction; while it is null,
     * both are ignored.
     */
    DualItemCallback chapterListener;


    /**
     * Passes downloadable false, so the button then shows only for fee books.
     */
    @Deprecated
    public ChapterDirectoryView(Context context, BookManager book, RenderConfig renderConfig) {
        this(context, book, renderConfig, false); // 默认不支持下载
    }

    public ChapterDirectoryView(Context context, BookManager book, RenderConfig renderConfig, boolean downloadable) {
        super(context, null);
        this.renderConfig = renderConfig;
        this.book = book;
        this.downloadable = downloadable;
        initViews(context);

    }

    /**
     * Inflates layout_read_chapter into this view, binds the children and attaches the download,
     * sync and header listeners. renderConfig must be non-null because its font colour is read
     * unconditionally.
     */
    private void initViews(Context context) {
        setOrientation(LinearLayout.VERTICAL);//设置方向
        LayoutInflater.from(context).inflate(
                R.layout.layout_read_chapter, this);
        coverView = (BookCoverView) findViewById(R.id.book_iv);
        nameView = (TextView) findViewById(R.id.bookname_tv);
        authorView = (TextView) findViewById(R.id.author_tv);
        readTimeView = (TextView) findViewById(R.id.readtime_tv);

        listView = (ListView) findViewById(R.id.list_id);
        chapterCountView = (TextView) findViewById(R.id.chapter_count_tv);
        downloadView = (TextView) findViewById(R.id.download_tv);
        fontColor = renderConfig.getFontColor();

        downloadView.setOnClickListener(new DownloadClickListener(this));

        progressQueryView = (TextView) findViewById(R.id.tv_query_chapter_progress);
        progressQueryView.setOnClickListener(new DownloadAllClickListener(this));

        if (book != null && book.getBookItem() != null) {
            BookItem item = book.getBookItem();
            this.nameView.setText(item.mName);
            this.authorView.setText(item.mAuthor);
            coverView.setStyle(13);
            coverView.setCover(item.mType, item.mBookID);
        }

        View vHead = findViewById(R.id.book_layout);
        vHead.setOnClickListener(new BookDetailClickListener(this));

        loadBookState();
    }

    /**
     * Builds a new adapter with a divider colour chosen by night mode, then sets the chapter-count
     * line, the list listeners and the empty state. Fee books use the finished pattern when
     * mBookOverStatus is 1 and the updating pattern otherwise; other books use the plain pattern.
     * Each pattern gets the adapter's row count.
     */
    public void setChapters(ChapterItem currChapterItem, List<ChapterItem> chapterNameList) {
        int dividerColor = ConfigMgr.getInstance().getGeneralConfig().isReadNightMode() ?
                getResources().getColor(R.color.nightReadMenuText) : getResources().getColor(R.color.colorTextLightBody);
        adapter = new ChapterListAdapter(chapterNameList, currChapterItem, dividerColor, book);
        String tipStr;
        if(isFeeBook()) {
            if (book.getBookItem().mBookOverStatus == 1) {
                tipStr = getResources().getString(R.string.read_chapter_count_desc_finish);
            } else {
                tipStr = getResources().getString(R.string.read_chapter_count_desc_update);
            }
        } else {
            tipStr = getResources().getString(R.string.read_chapter_count_desc);
        }
        chapterCountView.setText(String.format(tipStr, adapter.getCount()));
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new ChapterItemClickListener(this));
        listView.setOnItemLongClickListener(new ChapterItemLongClickListener(this));
        //listview list滚动刷新监听变量
        listView.setOnScrollListener(new ChapterScrollListener(this));
        //列表定位到当前章节
        listView.post(new ChapterSelectTask(this, currChapterItem, chapterNameList));
        updateEmptyState();
    }

    /**
     * With zero rows it hides the list, shows the empty panel and hides the sync button. Otherwise
     * it shows the list, and shows the sync button only when BookCatalogLoader.isSupported().
     */
    public void updateEmptyState() {
        TextView remindView = (TextView) findViewById(R.id.list_null_show_content_id);
        ImageView imgView = (ImageView) findViewById(R.id.list_null_show_img_id);
        int count = adapter.getCount();
        if (count == 0) {
            findViewById(R.id.list_id).setVisibility(View.GONE);
            findViewById(R.id.list_scrooll).setVisibility(View.VISIBLE);

            imgView.setImageResource(R.drawable.book_directory_empty_icon);
            if (ConfigMgr.getInstance().getGeneralConfig().isReadNightMode()) {
                imgView.setColorFilter(Util.getNightShadowColor());
            }
            remindView.setText(R.string.tip_book_no_chap);

            progressQueryView.setVisibility(View.GONE);
        } else {
            findViewById(R.id.list_id).setVisibility(View.VISIBLE);
            findViewById(R.id.list_scrooll).setVisibility(View.GONE);

            progressQueryView.setVisibility(BookCatalogLoader.isSupported() ? View.VISIBLE : View.GONE);

        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Linear search comparing getId(); returns the first match, or 0 when either argument is null
     * or nothing matches. For example, ids 5, 7, 9 with a chapter of id 7 give 1.
     */
    final int indexOfChapter(ChapterItem find,List<ChapterItem> list){
        if (find!=null && list!=null){
            int length=list.size();
            for (int i=0;i<length;i++){
                if (list.get(i).getId() == find.getId()){
                    return i;
                }
            }
        }
        return 0;
    }


    public void setChapterListener(DualItemCallback listener) {
        this.chapterListener = listener;
    }


    //下载剩余章节
    final void downloadRemainingChapters(){

        // A failed network check shows a toast and stops, and a null book stops silently. Only an
        // EpubBook goes further; other book types do nothing.
        if(PluginRely.isNetInvalid()){
            APP.showToast(R.string.network_general_error);
            return;
        }
        if (book == null){
            return;
        }

        BookItem item = book.getBookItem();
        if (book instanceof EpubBook){
            EpubBook epub = (EpubBook) book;
            int bookId = item.mBookID;
            // A download already running for this book under either the purchased-pack key or the
            // reader key blocks a new start with a toast.
            boolean dFlag = ReadOrderTaskManager.getInstance().isDownloading(SerializedEpubUtils.getPackDownloadPurchasedTaskKey(bookId + ""));
            if (dFlag == false){
                dFlag = ReadOrderTaskManager.getInstance().isDownloading(SerializedEpubUtils.getPackDownloadReaderTaskKey(bookId + ""));
            }
            if (dFlag){
                APP.showToast(R.string.chap_download_ing);return;
            }

            // Fee books search from the current chapter, other books from 0, for the first chapter
            // that isChapterMissing reports.
            int startIndex = 0;
            if (isFeeBook()) {
                startIndex = book.getCurrentChapterIndex();
            }
            for (; startIndex < book.getChapterCount(); startIndex++){
                if (epub.isChapterMissing(startIndex)){
                    break;
                }
            }
            // Scanning from 3 with chapters 3 and 4 present and 5 missing stops at 5, which
            // becomes 6. If nothing is missing, the result is getChapterCount() plus one.
            startIndex++;
            adapter.notifyDataSetChanged();

            ChapPackFeeInfo info = new ChapPackFeeInfo();
            info.bookId = bookId;
            info.bookName = item.mName;
            info.startIndex = startIndex;

            String url = buildDownloadUrl(bookId);
            ReadOrderTaskDispatcher.getInstance().startDownload(1, url, info,getPackCallback(), getProgressListener());
        }
    }

    /* 一键正版包下载时,url中添加参数 */
    public String buildDownloadUrl(int bookId) {
        // Builds the base URL from the key-download prefix and the book id through
        // URL.appendURLParam. It then collects bookId, usr (only for a non-empty user name) and
        // whatever PluginRely.addSignParam adds, encoded by PluginRely.getUrledParamStr.
        String url = URL.appendURLParam(URL.URL_EBK3_KEY_DOWNLOAD + bookId);
        Map<String, String> param = new HashMap<String, String>();
        param.put("bookId", String.valueOf(bookId));
        String userName = PluginRely.getUserName();
        if (!TextUtils.isEmpty(userName)) {
            param.put("usr", userName);
        }
        PluginRely.addSignParam(param);

        String paramStr = PluginRely.getUrledParamStr(param, "usr", "bookId");
        // The parameters are joined with '&' when the URL already holds a '?', and with '?'
        // otherwise; an empty URL is returned as is.
        if (!TextUtils.isEmpty(url)) {
            if (url.contains("?")) {
                url = url + "&" + paramStr;
            } else {
                url = url + "?" + paramStr;
            }
        }
        return url;
    }

    public ChapPackDownloadTask.ChapPackDownloadProgressListener getProgressListener(){
        if (progressListener == null){
            progressListener = new DownloadProgressRelay(this);
        }
        return progressListener;
    }

    public void updateDownloadProgress(boolean start,int count,int totalCount,int pDcc){
        // The update is posted to the current activity's UI thread; when there is no current
        // activity, it is dropped.
        if (APP.getCurrActivity() == null){
            return;
        }
        APP.getCurrActivity().runOnUiThread(new ChapterDownloadRunnable(this,start,count,totalCount,pDcc));
    }

    final String formatPercent(int processCount,int startChapter,int totalChapter){
        // Share of the range from startChapter: processCount 30, startChapter 10 and totalChapter
        // 60 pass 20 and 50 to StringUtil.percentOf, and '%' is appended.
        return StringUtil.percentOf(processCount - startChapter, totalChapter - startChapter) + "%";
    }


    //一键包跟单章下载---start----------------
    private void loadBookState() {
        // The button is refreshed even for a null book. Progress listening is set up only for
        // items of mType 24 whose getChapterItems(true) list is non-null.
        refreshDownloadButton();
        if (book == null){
            return;
        }
        BookItem item = book.getBookItem();
        if (item != null && item.mType == 24) {
            // 只对bookType==24的书籍设置下载进度监听.
            if (book.getChapterItems(true) != null) {
                registerDownloadProgress();
            }
        }
    }

    public void registerDownloadProgress(){
         // Needs a non-null book item. For mType 24 it registers a new DownloadProgressForwarder,
         // keyed by the book id string, on each call.
         if (book == null){
            return;
        }
        BookItem item = book.getBookItem();
        if (item.mType == 24) {
            ReadOrderTaskDispatcher.getInstance().registerProgressListener(item.mBookID + "", new DownloadProgressForwarder(this));
        }
    }

    /**
     * Refreshes visible rows only, and each child's tag must be a ChapterViewHolder. The first row
     * holding a chapter fixes the mode for the rest. If that chapter is a SerialEpubChapterItem,
     * only rows whose id plus one equals chapIndex refresh, so 8 refreshes id 7; otherwise every
     * row with a chapter refreshes.
     */
    public void refreshItemsAfter(int chapIndex){//章节数组id整体刷新
        int count =  listView.getChildCount();
        // 1 Serial
        // 0 NO_SERIAL
        int state = -1;
        for (int i = 0;i < count;i++){
            View view = listView.getChildAt(i);
            ChapterListAdapter.ChapterViewHolder holder= (ChapterListAdapter.ChapterViewHolder) view.getTag();
            if (holder.chapter != null) {
                if (state == -1) {
                    if (holder.chapter instanceof SerialEpubChapterItem) {
                        state = 1;
                    } else {
                        state = 0;
                    }
                }
                if (state == 1) {
                    if (holder.chapter.getId() + 1 == chapIndex) {
                        holder.refresh();
                    }
                } else {
                    holder.refresh();
                }
            }
        }
    }

    public TaskObserver getPackCallback() {
        if (packCallback == null){
            packCallback = new PackResultHandler(this);
        }
        return packCallback;
    }

    /**
     * Returns false for a null book, and otherwise true unless some chapter from index 1 up is
     * missing. Chapter 0 is not checked, and any book other than an EpubBook yields true.
     */
    private boolean allChaptersLocked() {
        if (book == null) {
            return false;
        }
        int chapterCount = book.getChapterCount();
        for (int i = 1; i < chapterCount; i++) {
            if (book instanceof EpubBook && ((EpubBook) book).isChapterMissing(i)) {
                return false;
            }
        }
        return true;
    }

    private boolean shouldShowDownload() {
        // For example, a non-fee book with downloadable true shows the button only while some
        // chapter from index 1 on is missing.
        return isFeeBook() || (downloadable && !allChaptersLocked());
    }

    /**
     * 单独下载所有章节的按钮是否显示
     * */
    @Deprecated
    public void setDownloadable(boolean downloadable) {
        this.downloadable = downloadable;
        refreshDownloadButton();
    }

    /**
     * Shows the button in the accent colour, with the ordered-chapters text for fee books and the
     * download-all text for others. The hidden state uses INVISIBLE, so the button keeps its place
     * in the layout.
     */
    @VersionCode(10500)
    final void refreshDownloadButton() {
        if (shouldShowDownload()) {
            downloadView.setVisibility(VISIBLE);
            updateDownloadButtonColor(false);

            if (isFeeBook()) {
                downloadView.setText(R.string.chap_download_ordered);
            } else {
                downloadView.setText(R.string.download_all);
            }

        } else {
            downloadView.setVisibility(INVISIBLE);
        }
    }

    /** While chapters download, the button shows in the hint colour. */
    final void handleBatchDownload(boolean downloading) {
        // The flag arrives as isDownloadOk, so true selects the hint colour and false selects the
        // accent colour.
        updateDownloadButtonColor(downloading);
    }

    @VersionCode(10500)
    private void updateDownloadButtonColor(boolean isDownloadOk) {
        if (downloadView == null) {
            return;
        }
        int clr = ConfigMgr.getInstance().getGeneralConfig().isReadNightMode() ?
                getResources().getColor(isDownloadOk ? R.color.common_text_hint_night : R.color.common_accent_night) : getResources().getColor(isDownloadOk ? R.color.common_text_hint : R.color.common_accent);

        downloadView.setTextColor(clr);
    }

    @VersionCode(10500)
    private boolean isFeeBook() {
        // A null book or item counts as not fee; otherwise a book is a fee book when mFeeUnit
        // equals 20.
        return book != null
                && book.getBookItem() != null
                && 20 == book.getBookItem().mFeeUnit;
    }


    // ------------sync obj-------------------------------------------

    @VersionCode(10400)
    public void setReadTime(String time) {
        if (readTimeView != null) {
            readTimeView.setText(time);
        }
    }

    @VersionCode(10400)
    public void setSyncTask(ReadStatTracker task) {
        syncTask = task;
    }

    /**
     * Creates the catalog loader once, and only when BookCatalogLoader.hasCatalog(book) is true;
     * otherwise it returns. The new loader becomes the adapter's chapter-count provider. Each call
     * then requests the catalog and loads the visible chapters for the last recorded scroll state.
     */
    final void startSync() {
        if (syncHelper == null){
            if (!BookCatalogLoader.hasCatalog(book)){
               return;
            }
            syncHelper = new BookCatalogLoader(book,new SyncResultHandler(this));
            adapter.setChapterCountProvider(syncHelper);
            adapter.notifyDataSetChanged();

        }
        syncHelper.requestCatalog(listView);
        syncHelper.loadVisibleChapters(listView, scrollState);
    }

}
