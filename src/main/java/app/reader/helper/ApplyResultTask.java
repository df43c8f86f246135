/*
 * Applies one chapter-progress reply to the loader's ChapterState entries and then notifies the
 * loader's ResultCallback. BookCatalogLoader.deliverResult builds it with the parsed body, or with
 * null when the request failed, and it runs later as a Runnable.
 */
package app.reader.helper;

import android.text.TextUtils;

import org.json.JSONObject;

class ApplyResultTask implements Runnable {

    final BookCatalogLoader owner;

    final JSONObject result;

    final String chapters;

    /**
     * Catalog index the request started from. States before it are never scanned.
     */
    final int from;

    /**
     * Catalog indexes the request marked as loading, each followed by a comma, e.g. "10,11,". They
     * are passed unchanged to the callback.
     */
    final String indexes;

    ApplyResultTask(BookCatalogLoader owner, JSONObject result, String chapters, int index, String indexes) {
        this.owner = owner;
        this.result = result;
        this.chapters = chapters;
        this.from = index;
        this.indexes = indexes;
    }

    @Override
    public void run() {
        boolean success = (result != null);
        owner.log((success ? "请求成功" : "请求失败") + ", " + chapters);
        if (!TextUtils.isEmpty(chapters) && this.from >= 0) {
            // 避免异常
            for (String c : chapters.split(",")) {
                int chapter = Integer.parseInt(c);
                // A chapter absent from the body gives -1, so it is marked failed.
                float progress = (success ? (float) this.result.optDouble(c, -1.0) : -1.0F);
                // Without gaps each chapter is marked in exactly one state, so the scan stops at
                // the first state that accepts it. States that are already resolved or not loading
                // return false and are passed over.
                for (int i = this.from, count = owner.chapterStates.length; i < count; i++) {
                    // 非相邻章节状态“串联、影响”时，一个章节会同时存在于多个ChapterState中，应全部更新
                    if (owner.chapterStates[i].updateProgress(chapter, progress, owner.layoutCore) && !owner.hasGaps)
                        break;
                }
            }
        }
        // The callback runs after the states are updated, whatever the outcome and even when
        // chapters is empty.
        if (owner.listener != null) {
            owner.listener.onResult(success, indexes);
        }
    }
}
