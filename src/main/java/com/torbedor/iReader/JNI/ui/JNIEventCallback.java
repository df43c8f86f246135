package com.torbedor.iReader.JNI.ui;

import android.graphics.RectF;

/**
 * Asked by the engine, while it lays out a book, for the pages the reader makes itself: a
 * chapter's fee page, the patch page at a chapter's or the book's end, an ad page, and the idea
 * count shown in the information bar.
 */
public interface JNIEventCallback {
    JNIHtmlItem onLoadFeeHtml(int chapIndex);

    JNIHtmlItem onLoadPagePatchHtml(int pageIndex, int chapIndex, boolean isChapEnd, boolean isBookEnd);

    JNIHtmlItem onLoadPageAdHtml(int pageIndex, int chapIndex, RectF lastReadRect, RectF lastWeComp, int marginTop, boolean fullComp);

    String onLoadInformationIdeaCountEvent(int chapterIndex, float offset, int chapterCount, float percent);
}
