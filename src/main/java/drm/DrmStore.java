/*
 * Keeps in-memory DRM state for the running process: whether the fee page is showing, the last
 * cancelled fee key, and which chapters of each book were read under a license. There is one eager
 * instance, and every method synchronizes on it so values stay consistent across threads.
 */
package drm;

import android.util.SparseArray;

import java.util.HashSet;
import java.util.Set;

/**
 * DRM 状态：支付页是否显示、取消的订单，以及已凭授权读过（播放过）章节的书
 */
public class DrmStore {
    private static final DrmStore INSTANCE = new DrmStore();

    private boolean mFeeShowing;
    private String mCancelledFeeKey;
    /**
     * Book id mapped to its read chapter ids; lost when the process ends.
     */
    private final SparseArray<Set<Integer>> mReadChapters = new SparseArray<Set<Integer>>();

    private DrmStore() {
    }

    public static DrmStore getInstance() {
        return INSTANCE;
    }

    public synchronized void setFeeShowing(boolean showing) {
        mFeeShowing = showing;
    }

    public synchronized boolean isFeeShowing() {
        return mFeeShowing;
    }

    /**
     * 支付页取消，feeKey 可能为null
     */
    public synchronized void onFeeCancel(String feeKey) {
        // Only the last cancellation is kept; a null key overwrites the previous one.
        mCancelledFeeKey = feeKey;
    }

    public synchronized String getCancelledFeeKey() {
        return mCancelledFeeKey;
    }

    /**
     * 章节凭授权读取（播放）成功
     */
    public synchronized void recordChapterRead(int bookId, int chapterId) {
        Set<Integer> chapters = mReadChapters.get(bookId);
        if (chapters == null) {
            chapters = new HashSet<Integer>();
            mReadChapters.put(bookId, chapters);
        }
        // A repeated chapter id leaves the set unchanged.
        chapters.add(chapterId);
    }

    /**
     * 本次运行中该书是否已有章节凭授权读取过
     */
    public synchronized boolean isBookAuthorized(int bookId) {
        Set<Integer> chapters = mReadChapters.get(bookId);
        return chapters != null && !chapters.isEmpty();
    }
}
