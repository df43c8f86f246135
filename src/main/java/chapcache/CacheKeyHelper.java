package chapcache;

import com.torbedor.iReader.core.serializedEpub.task.ChapPackDownloadTask;

/**
 * The task key of a book's chapter cache download, the chapter pack download the reader starts
 * with action 1, so that the reader can ask the task manager whether it is still running.
 */
public final class CacheKeyHelper {

    private CacheKeyHelper() {
    }

    public static String buildKey(String bookId) {
        return ChapPackDownloadTask.TASK_KEY_PREFIX + bookId + "_" + ChapPackDownloadTask.DOWNLOAD_FROM_PURCHASED;
    }
}
