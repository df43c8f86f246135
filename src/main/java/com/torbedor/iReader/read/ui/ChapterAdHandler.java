/*
 * Routes URLs tapped on reader ads and links by their scheme prefix, and the first prefix that
 * matches wins. Store links are rewritten to http and opened through DyncEnterManager, app links
 * go to the URL router, plugin and page links open directly, audio links are dropped, and anything
 * else opens through an Android VIEW intent. Click events use the book and ad id set earlier
 * through setBook and setChapPageAdId, so these must be set before a store, plugin or page link is
 * handled.
 */
package com.torbedor.iReader.read.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.torbedor.iReader.Entrance.EntranceLauncher;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.plugin.dync.DyncEnterManager;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.Book.BookManager;
import com.torbedor.iReader.tools.LOG;

import java.util.Map;

public class ChapterAdHandler {

    /**
     * Book whose item id and name label click events; while it is null, no event is sent.
     */
    public BookManager mBook;

    /**
     * Ad id sent with click events; a null or empty value suppresses reporting.
     */
    private String mChapPageAdId;
    private static final String HTTP_PREFIX = "http://";
    private static final String HTTPS_PREFIX = "https://";
    private static final String ZYADID_PARAM = "zyadid";
    private static final String BOOKID_PARAM = "bookid";
    private static final String CHAPID_PARAM = "chapid";
    private static final String BOOKNAME_PARAM = "bookname";
    public void handleUrl(Context context, BookManager book, String url) {
        // Exceptions from parsing or launching are printed and swallowed, so they never reach the
        // caller; a null url also ends here, through the exception thrown by startsWith.
        try {
            if (url.startsWith("iReaderStore://")) {
                url = url.replace("iReaderStore://", HTTP_PREFIX);
                DyncEnterManager.startActivityOrFragmentForResult(true, APP.getCurrActivity(), url, null, -1, true);
                reportChapAdClick();
            } else if (url.startsWith("iReaderAdVideo://")) {
                openAdVideo(context, url);
            } else if (url.startsWith("iReaderAudio://")) {
                // audio links are ignored
            } else if (url.startsWith("iReaderApp://")) {
                route.UrlRouter.open(APP.getCurrActivity(), url);
                reportBookInfo(book, url);
            } else if (url.startsWith("iReaderChap://")) {
                openChapter(url);
            } else if (url.startsWith("iReaderEpub://")) {
                // Epub links need a loaded book item; otherwise nothing happens.
                if (book == null || book.getBookItem() == null) {
                    return;
                }
                ignoreAdParams(book.getBookItem().mName, url);
            } else if (url.startsWith("plugin://") || url.startsWith("page://")) {
                DyncEnterManager.startActivityOrFragmentForResult(true, APP.getCurrActivity(), url, null, -1, true);
                reportChapAdClick();
            } else {
                if (!url.startsWith("/") && !url.toLowerCase().startsWith(HTTP_PREFIX) && !url.toLowerCase().startsWith(HTTPS_PREFIX)) {
                    url = HTTP_PREFIX + url;
                }
                APP.clearBookStatus();
                Uri uri = Uri.parse(url);
                context.startActivity(new Intent("android.intent.action.VIEW", uri));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Gathers the book name, id and chapter index, plus the zyadid query parameter of the URL; a
     * null book leaves those values null, and a null url returns early.
     */
    private void reportBookInfo(BookManager book, String url) {
        String bookName = null;
        String bookId = null;
        String chapterId = null;
        if (book != null) {
            BookItem bookItem = book.getBookItem();
            if (bookItem != null) {
                bookName = bookItem.mName;
                bookId = String.valueOf(bookItem.mBookID);
            }
            chapterId = String.valueOf(book.getChapIndex());
        }

        String adId = null;
        if (url == null) {
            return;
        }
        try {
            Uri uri = Uri.parse(url);
            adId = uri.getQueryParameter(ZYADID_PARAM);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }



    private void ignoreAdParams(String bookName, String url) {
    }

    private void openAdVideo(Context context, String url) {
    }

    private void openChapter(String url) {
    }

    public void handleChapAdUrl(Context context, String url) {
        // Null or empty input is ignored.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        String newUrl = url.replace("iReaderChapAdv://", "");
        String[] params = newUrl.split("@");
        String actionType = params[0].replace("actionType.", "");
        String adUrl = params[1].replace("url=", "");

        if (actionType.equals("2")) {
            EntranceLauncher.open(adUrl.replace("iReaderStore://", HTTP_PREFIX), "");
        } else {
            Uri uri = Uri.parse(adUrl);
            context.startActivity(new Intent("android.intent.action.VIEW", uri));
        }
    }

    public void setChapPageAdId(String adId) {
        mChapPageAdId = adId;
    }

    public void setBook(BookManager book) {
        mBook = book;
    }

    /**
     * Sends a click event only when a book item and a non-empty ad id are both set; the event tags
     * the reading page with the book name and id, and gives the ad id as the clicked resource.
     */
    private void reportChapAdClick() {
        LOG.D("chapad2", "reportChapAdClickEvent mBook: " + mBook + " mChapPageAdId: " + mChapPageAdId);
        if (mBook != null && mBook.getBookItem() != null && !TextUtils.isEmpty(mChapPageAdId)) {
            String bookID = "" + mBook.getBookItem().mBookID;
            final String bookName = mBook.getBookItem().mName;

            Map<String, String> map = new ArrayMap<String, String>();
            map.put("page_type", "reading");
            map.put("page_name", bookName);
            map.put("page_key", bookID);
            map.put("cli_res_type", "ad");
            map.put("cli_res_id", mChapPageAdId);
            BEvent.clickEvent(map, true, null);
            LOG.D("chapad2", "reportChapAdClickEvent done, bookId: " + bookID + " bookName: " + bookName + " mChapPageAdId: " + mChapPageAdId);
        }
    }
}
