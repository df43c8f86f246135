/*
 * Tracks which chapters each catalog entry of the open book covers and the reading progress
 * fetched for them, and gives each entry a status text for the catalog list. The constructor maps
 * chapters to catalog entries through LayoutCore into ChapterState objects. When the list stops
 * scrolling, loadVisibleChapters picks the visible range, and loadChapterRange marks pending
 * entries as loading and requests their chapters. The reply, or null on failure or when offline,
 * goes through deliverResult to ApplyResultTask, which updates the states and calls the
 * ResultCallback. getChapterStatus then reads the text for each row.
 */
package app.reader.helper;

import android.text.TextUtils;
import android.util.SparseArray;
import android.widget.ListView;

import com.torbedor.iReader.JNI.parser.ChapterItem;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.BookUrlBuilder;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.Book.BookManager;
import com.torbedor.iReader.tools.NetworkUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.net.HttpChannel;
import com.torbedor.read.iReader.plugin.R;

import org.json.JSONObject;

public class BookCatalogLoader {

    private static final String STATUS_LOADING = "查询中";
    private static final String STATUS_FAILED = "查询失败";
    /**
     * Marks a chapter whose progress is not known yet. A result of exactly -1 also means failure,
     * and real values are clamped to 0..1, so they never equal it.
     */
    private static final float NO_VALUE = -1;

    /**
     * Null when the book manager has none. The constructor then returns before setting the
     * listener or building any states.
     */
    LayoutCore layoutCore;
    private int bookId;
    /**
     * One entry per catalog index. Null when there is no layout core or no catalog.
     */
    ChapterState[] chapterStates;
    /**
     * True when some catalog indexes had no chapter of their own and copied the previous entry's
     * chapters, so one chapter can sit in several states.
     */
    boolean hasGaps;

    ResultCallback listener;

    public interface ResultCallback {

        /**
         * chapters receives the comma-terminated catalog indexes of the request, not chapter
         * numbers.
         */
        void onResult(boolean success, String chapters);
    }

    @SuppressWarnings("UnusedParameters")
    void log(String msg) {
        // 调试日志，当前不输出
    }

    /**
     * 是否有章节列表
     */
    public static boolean hasCatalog(BookManager booksManager) {
        LayoutCore core = booksManager == null ? null : booksManager.getLayoutCore();
        return core != null && core.getCatalogCount() > 0;
    }

    public BookCatalogLoader(BookManager booksManager, ResultCallback resultListener) {
        layoutCore = booksManager == null ? null : booksManager.getLayoutCore();
        if (layoutCore == null) {
            return;
        }
        this.listener = resultListener;

        BookItem bookItem = booksManager.getBookItem();
        // bookId falls back to 0 when there is no book item.
        bookId = (bookItem == null) ? 0 : booksManager.getBookItem().mBookID;
        final int catalogCount = layoutCore.getCatalogCount();
        if (catalogCount < 1) {
            // 没有目录
            return;
        }
        chapterStates = new ChapterState[catalogCount];
        for (int i = 0; i < catalogCount; i++) {
            chapterStates[i] = new ChapterState();
        }
        hasGaps = false;
        // Walks chapters i in order, with c as the catalog index being filled, starting at -1
        // before any chapter maps. Example: chapters 0, 1, 2 with catalog indexes 0, 0, 2 give
        // state 0 = {0, 1}. At chapter 2, ++c is 1, which is below 2, so state 1 copies {0, 1} and
        // state 2 = {2}.
        for (int c = -1, i = 0; c < catalogCount; ) {
            int cc = layoutCore.getChapterCatalogIndex(i); // 获取章节对应的目录的索引
            // Once mapping has begun, the first chapter with no catalog index ends the scan.
            if (cc < 0 && c >= 0)
                break;
            // Chapters before the first mapped one are skipped, and after it any chapter with no
            // words is skipped. The first mapped chapter is taken without a word-count check.
            if (cc < 0 || (c >= 0 && layoutCore.getChapterWordCount(i) <= 0)) {
                i++;
                continue;
            }
            if (cc != c) {
                // A catalog index beyond the array stops mapping. States already filled are kept
                // and the rest stay empty.
                if (cc >= catalogCount)
                    return;
                // ++c advances c even when the test fails. c takes cc when cc is the next index or
                // lies behind; otherwise the gap branch runs.
                if (c < 0 || ++c >= cc)
                    c = cc;
                else {
                    // 目录索引不连续：中间缺失的目录沿用上一目录的章节
                    hasGaps = true;
                    int[] chs = chapterStates[c - 1].getChapterIndexes();
                    while (c < cc)
                        chapterStates[c++].markChapters(chs);
                }
            }
            chapterStates[c].markChapter(i);
            i++;
        }
    }

    /**
     * Keys of wordProgress are the chapter indexes an entry covers. Each maps to its progress in
     * 0..1, or to NO_VALUE while unknown. resultText, once set, is never cleared.
     */
    static class ChapterState {

        private boolean
                loading = false,
                failed = false;
        private String resultText = null; // 请求结果
        private final SparseArray<Float> wordProgress = new SparseArray<Float>();

        public ChapterState() {
        }

        public void markChapter(int i) {
            this.wordProgress.append(i, NO_VALUE);
        }

        /**
         * Returns the chapter indexes in key order, or null when none are marked. markChapters
         * accepts that null.
         */
        public int[] getChapterIndexes() {
            final int count = this.wordProgress.size();
            if (count == 0)
                return null;
            int[] arr = new int[count];
            for (int i = 0; i < count; i++)
                arr[i] = this.wordProgress.keyAt(i);
            return arr;
        }

        public void markChapters(int[] indexes) {
            if (indexes != null)
                for (int i : indexes)
                    this.markChapter(i);
        }

        /**
         * Failed states pass this check again, so a later idle scroll retries them. A state with a
         * result is never requested again.
         */
        public boolean needsLoad() {
            return !this.loading && this.resultText == null;
        }

        public void startLoading() {
            // Clearing failed makes the status text show loading while the request is pending.
            this.loading = true;
            this.failed = false;
        }

        /**
         * Keys 3 and 4 give "3,4". No keys give an empty string, which loadChapterRange skips.
         */
        public String joinIndexes() {
            String indexes = "";
            for (int i = 0, size = this.wordProgress.size(); i < size; i++)
                indexes = indexes + "," + this.wordProgress.keyAt(i);
            return indexes.length() == 0 ? "" : indexes.substring(1);
        }

        /**
         * 更新阅读进度结果
         */
        public boolean updateProgress(int chapter, float progress, LayoutCore lc) {
            // Returns true when this state consumed the update, which lets ApplyResultTask stop
            // scanning. Returns false when the state is resolved, not loading, or lacks the
            // chapter.
            if (lc == null || this.resultText != null || !this.loading)
                return false;
            int i = wordProgress.indexOfKey(chapter);
            if (i < 0) {
                return false;
            }
            if (progress == NO_VALUE) { // 请求失败
                this.loading = false;
                this.failed = true;
            } else {
                // 更新阅读比例，并且根据已有信息计算百分比（若计算不出来，则保持resultText值不变）
                progress = Math.min(1, Math.max(0, progress));
                // Values are clamped before storing, so -0.5 is stored as 0 and 1.2 as 1.
                wordProgress.setValueAt(i, progress);
                if (wordProgress.size() == 1) { // 只有一个章节，直接使用单个章节的阅读进度
                    // Truncates: 0.456 gives "45%".
                    this.resultText = (int) (progress * 100) + "%";
                    this.loading = false;
                } else {
                    // 多个章节，按照各章节字数加权计算
                    // total ： 多个章节总字符数
                    // current ：多个章节总读取字符数
                    boolean allDownloaded = true;
                    float total = 0, current = 0;
                    // Walks keys from the last one down and stops at the first chapter still at
                    // NO_VALUE, so the state stays loading until every chapter has a value.
                    // Example: 1000 words at 0.5 and 3000 words at 1.0 give 3500 of 4000, shown as
                    // "87%".
                    for (i = this.wordProgress.size() - 1; i >= 0 && allDownloaded; i--) {
                        int c = wordProgress.keyAt(i);
                        float percent = wordProgress.get(c);
                        allDownloaded = (percent != NO_VALUE);
                        if (allDownloaded) {
                            float wordCount = lc.getChapterWordCount(c);
                            total += wordCount;
                            current += wordCount * percent;
                        }
                    }
                    // When the total word count is zero, no text is set and the state stays
                    // loading.
                    if (allDownloaded && total > 0) {
                        this.resultText = (int) (current / total * 100) + "%";
                        this.loading = false;
                    }
                }
            }
            return true;
        }

        public String getStatusText() {
            // A state that was never requested also shows the loading text, since failed starts
            // false.
            return this.resultText == null
                    ? this.failed ? STATUS_FAILED : STATUS_LOADING
                    : this.resultText;
        }
    }

    public void loadVisibleChapters(ListView view, int scrollState) {
        if (view == null || view.getAdapter() == null) {
            log("请求接口，返回，" + (view == null ? "view" : "adapter") + "为空");
            return;
        }
        // Requests are only sent while the list is idle, not on every scroll frame.
        if (scrollState != ListView.OnScrollListener.SCROLL_STATE_IDLE) {
            log("请求接口，返回，正在滚动，" + scrollState);
            return;
        }
        // Footer rows are excluded, and positions past the last real item are clamped to it. With
        // 20 items and one footer, a last visible position of 20 becomes 19.
        final int total = view.getAdapter().getCount() - view.getFooterViewsCount();
        final int firstIndex = view.getFirstVisiblePosition();
        // 第一个可见item
        final int from = (firstIndex >= total ? (total - 1) : firstIndex); // item索引从0开始
        final Object f = view.getAdapter().getItem(from);
        // 最后一个可见item
        final int lastIndex = view.getLastVisiblePosition();
        final int to = (lastIndex >= total ? (total - 1) : lastIndex); // item索引从0开始
        final Object t = view.getAdapter().getItem(to);
        // When a non-chapter row is at either end, no request is sent. The ChapterItem ids are
        // used as catalog indexes.
        if (f instanceof ChapterItem && t instanceof ChapterItem) {
            loadChapterRange(((ChapterItem) f).getId(), ((ChapterItem) t).getId());
        }
    }

    public void requestCatalog(ListView view) {
        if (view == null || view.getAdapter() == null) {
            log("请求接口，返回，" + (view == null ? "view" : "adapter") + "为空");
            return;
        }
        // The reply goes to NoopHttpListener, which ignores it.
        HttpChannel client = new HttpChannel();
        client.setOnHttpEventListener(new NoopHttpListener(this));
        log("发送请求，" + bookId + ", " + layoutCore.getChapterCount());
        client.getUrlString(BookUrlBuilder.getCheckBookReadFinishUrl(bookId, layoutCore.getChapterCount()));
    }

    /**
     * 请求“从f到t处的”所有章节的阅读情况
     */
    private void loadChapterRange(int f, int t) {
        if (t < f) {
            return;
        }
        // Scans twice the visible span from f, so entries just below the screen are fetched too: f
        // = 10 and t = 14 give 10 entries, 10 to 19. The counter advances for every entry,
        // including skipped ones.
        final int maxCount = (t + 1 - f) * 2; // 最多请求如此多个目录的阅读状态
        StringBuilder builder = new StringBuilder();
        StringBuilder mark = new StringBuilder(); // 本次请求的目录索引
        String previous = "";
        for (int i = f, c = 0, ii = chapterStates.length; i < ii && c < maxCount; i++, c++) {
            if (chapterStates[i].needsLoad()) {
                String indexes = chapterStates[i].joinIndexes();
                if (TextUtils.isEmpty(indexes))
                    continue;
                // Marked loading before sending, so a second scroll does not request it again.
                // ApplyResultTask later clears the flag on success or failure.
                chapterStates[i].startLoading();
                if (hasGaps) {
                    // 相邻目录的章节相同时只请求一次
                    if (!indexes.equals(previous)) {
                        builder.append(",");
                        builder.append(indexes);
                    }
                    // previous changes only on entries that need loading, so only consecutive
                    // duplicates among them are dropped.
                    previous = indexes;
                } else {
                    builder.append(",");
                    builder.append(indexes);
                }
                // Each catalog index is followed by a comma, giving "10,11," for two entries.
                mark.append(i).append(',');
            }
        }
        String chapters = builder.toString();
        // Nothing was marked loading on this path, so returning leaves no state waiting.
        if (chapters.length() == 0) {
            log("请求接口，返回，从 " + f + " 开始，连续 " + maxCount + " 章都无需再请求");
            return;
        }
        // Drops the leading comma: ",3,4" becomes "3,4".
        chapters = chapters.substring(1);
        String indexes = mark.toString();

        if (!NetworkUtil.isDeviceUnsupported()) {
            HttpChannel client = new HttpChannel();
            client.setOnHttpEventListener(new SearchHttpListener(this, chapters, f, indexes));
            log("发送请求，" + bookId + ", " + chapters);
            client.getUrlString(BookUrlBuilder.getReadChapterProgressUrl(bookId, chapters));
        } else {
            // 没有网络，直接更新
            APP.showToast(R.string.network_general_error);
            log("请求接口，返回，无网络");
            // Delivering null at once turns every state just marked loading into failed, so the
            // next idle scroll retries them.
            deliverResult(null, chapters, f, indexes);
        }
    }

    /**
     * 把请求的结果转到ui线程返回
     */
    final void deliverResult(final JSONObject result, final String chapters, final int from, final String indexes) {
        // Both the network listener and the offline branch come through here, so replies are
        // applied in one place, ApplyResultTask.run.
        Util.runOnUiThread(new ApplyResultTask(this, result, chapters, from, indexes));
    }

    public String getChapterStatus(int index) {
        // Returns an empty string for an index outside the catalog or when no states were built.
        return (layoutCore != null && this.chapterStates != null && index >= 0 && index < this.chapterStates.length)
                ? this.chapterStates[index].getStatusText()
                : "";
    }

    /**
     * 是否是当前支持的版本
     */
    public static boolean isSupported() {
        return true;
    }
}
