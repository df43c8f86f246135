/*
 * Catalog-loader callback that refreshes the progress of visible chapter rows whose ids appear in
 * the comma-separated id string it receives. The success flag is not read, and an empty or null
 * string refreshes nothing.
 */
package com.torbedor.iReader.ui.view;

import android.text.TextUtils;
import android.view.View;

import app.reader.helper.BookCatalogLoader;
import app.reader.list.ChapterListAdapter;

class SyncResultHandler implements BookCatalogLoader.ResultCallback {
    final ChapterDirectoryView owner;

    SyncResultHandler(ChapterDirectoryView owner) {
        super();
        this.owner = owner;
    }

    @Override  // app.reader.helper.BookCatalogLoader$ResultCallback
    public void onResult(boolean success, String chapterIdsArg) {
        if(!TextUtils.isEmpty(chapterIdsArg)) {
            int childCount = this.owner.listView.getChildCount();
            for(int i = 0; i < childCount; ++i) {
                View view = this.owner.listView.getChildAt(i);
                // Rows whose tag is not a ChapterViewHolder are skipped. Prefixing a comma lets
                // the first id match and keeps ids whole, so id 2 does not match within '12,'.
                if(view.getTag() instanceof ChapterListAdapter.ChapterViewHolder) {
                    ChapterListAdapter.ChapterViewHolder holder = (ChapterListAdapter.ChapterViewHolder)view.getTag();
                    // An id matches only as a whole entry followed by a comma, e.g. "3,12," refreshes chapters
                    // 3 and 12.
                    if(holder.chapter != null && ("," + chapterIdsArg).contains("," + holder.chapter.getId() + ",")) {
                        holder.refreshProgress();
                    }
                }
            }
        }
    }
}
