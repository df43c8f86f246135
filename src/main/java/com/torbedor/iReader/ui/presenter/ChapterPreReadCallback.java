/*
 * Receives the chapter text fetched by OrderPresenter.loadChapterPreRead. On success the text is
 * wrapped into body paragraphs, stored on the ReadOrder and put into the static readOrderMap, and
 * the view is asked to redraw that chapter. A failed request, a non-string payload or a null map
 * sends message 90072 with the book id and chapter id instead. bookId goes through
 * Integer.parseInt on those paths, so a non-numeric id throws there.
 */
package com.torbedor.iReader.ui.presenter;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.core.serializedEpub.bean.ReadOrder;
import com.torbedor.net.OnHttpEventListener;
import com.torbedor.net.AbsHttpChannel;

class ChapterPreReadCallback implements OnHttpEventListener {

    final OrderPresenter owner;
    final String bookId;
    final ReadOrder readOrder;

    ChapterPreReadCallback(OrderPresenter presenter, String bookId, ReadOrder readOrder) {
        this.owner = presenter;
        this.bookId = bookId;
        this.readOrder = readOrder;
    }

    @Override
    public void onHttpEvent(AbsHttpChannel event, int type, Object param) {
        // 0 为请求失败，5 为请求完成
        switch (type) {
            case 0:
                APP.sendMessage(90072,
                        Integer.parseInt(bookId), readOrder.downloadInfo.chapterId);
                break;
            case 5:
                if (param == null || !(param instanceof String) || OrderPresenter.readOrderMap == null) {
                    APP.sendMessage(90072,
                            Integer.parseInt(bookId), readOrder.downloadInfo.chapterId);
                    return;
                }
                String chapContent = (String) param;
                // With hasTitle false every non-empty line becomes a bodytext paragraph; empty
                // text yields null, which buildChapterHtml shows as the pending tip.
                readOrder.mPreReadValue = owner.wrapPreReadParagraphs(chapContent, false);
                // The key is the book id followed by the chapter id, the same form
                // buildChapterHtml builds from chapterIndex + 1: book "123" with chapter id 5
                // gives "1235".
                String key = bookId + readOrder.downloadInfo.chapterId;
                OrderPresenter.readOrderMap.remove(key);
                OrderPresenter.readOrderMap.put(key, readOrder);
                if (owner.mView != null)
                    owner.mView.postChapterChange(
                            readOrder.downloadInfo.chapterId);
                break;
            default:
                break;

        }
    }
}
