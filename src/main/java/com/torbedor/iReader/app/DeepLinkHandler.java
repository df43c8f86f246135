/*
 * Handles intents whose URI uses a known scheme by choosing one of three actions from the URI
 * path: open the reader for a book, open a book's catalog page, or delete a set of books from the
 * shelf. resolveDeepLinkType checks the scheme and the path and calls the matching private
 * handler. It then maps that handler's success flag to a result code. An unknown scheme, an empty
 * or unknown path, or a failing handler yields RESULT_NONE. The handlers read ids from query
 * parameters and act on APP's current activity.
 */
package com.torbedor.iReader.app;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.plugin.dync.DyncEnterManager;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT;
import com.torbedor.iReader.tools.Util;

import java.util.ArrayList;
import java.util.List;

import model.BookItem2;
import bookshelf.BookShelfOperator;
import bookshelf.BookShelfManager;

public class DeepLinkHandler {
    public static final int RESULT_NONE = 0;
    public static final int RESULT_BOOK_CATALOG = 1;
    public static final int RESULT_BOOK_DELETE = 2;

    private static final String PATH_BOOK_CATALOG = "/bookcatalog";
    private static final String PATH_READING = "/reading";
    private static final String PATH_BOOK_DELETE = "/bookdel";

    private static final String PARAM_BOOK_ID = "bookid";
    private static final String PARAM_BOOK_IDS = "bookids";

    public static final String[] SCHEMES = new String[] {"zyreaderplugin"};

    public static int resolveDeepLinkType(Intent intent) {
        if (intent != null && intent.getData() != null) {
            Uri uri = intent.getData();
            String scheme = uri.getScheme();
            if (!isKnownScheme(scheme)) {
                return RESULT_NONE;
            }

            String path = uri.getPath();
            if (TextUtils.isEmpty(path)) {
                return RESULT_NONE;
            }

            if (path.equals(PATH_BOOK_CATALOG)) {
                return openBookCatalog(uri) ? RESULT_BOOK_CATALOG : RESULT_NONE;
            } else if (path.equals(PATH_READING)) {
                // The reading path reports RESULT_BOOK_CATALOG on success, the same code as the
                // catalog path.
                return openReadingPage(uri) ? RESULT_BOOK_CATALOG : RESULT_NONE;
            } else if (path.equals(PATH_BOOK_DELETE)) {
                return deleteBooks(uri) ? RESULT_BOOK_DELETE : RESULT_NONE;
            }
        }
        return RESULT_NONE;
    }

    private static boolean openReadingPage(Uri uri) {
        // A missing or non-numeric bookid makes parseInt throw, which the catch turns into false;
        // ids of zero or less are rejected explicitly.
        try {
            String id = uri.getQueryParameter(PARAM_BOOK_ID);
            int bookId = Integer.parseInt(id);
            if (bookId <= 0) {
                return false;
            }

            Intent intent = new Intent(APP.getCurrActivity(), Activity_BookBrowser_TXT.class);
            intent.putExtra(Activity_BookBrowser_TXT.EXTRA_BOOK_ID, bookId);
            BookItem book = DBAdapter.getInstance().queryBookID(bookId);
            // The book's file path is added only when the local database knows the id; otherwise
            // the reader receives the id alone.
            if (book != null) {
                intent.putExtra(Activity_BookBrowser_TXT.EXTRA_BOOK_PATH, book.mFile);
            }
            APP.getCurrActivity().startActivity(intent);
            // Passing 0, 0 asks for no transition animation.
            Util.overridePendingTransition(APP.getCurrActivity(), 0, 0);
            return true;
        } catch (Exception e) {

        }
        return false;
    }

    private static boolean openBookCatalog(Uri uri) {
        try {
            String qBookId = uri.getQueryParameter(PARAM_BOOK_ID);
            String host = "ireaderpro://native/bookstore/book_catalog";
            int bookId = Integer.parseInt(qBookId);
            if (bookId <= 0) {
                return false;
            }
            Bundle bundle = new Bundle();
            bundle.putBoolean("newActivity", true);
            bundle.putInt("inAnim", 0);
            host = host + "?bookId=" + bookId;
            return DyncEnterManager.startActivityOrFragment(APP.getCurrActivity(), host, bundle);
        } catch (Exception e) {

        }
        return false;
    }

    private static boolean deleteBooks(Uri uri) {
        try {
            String qBookIds = uri.getQueryParameter(PARAM_BOOK_IDS);
            // A missing bookids parameter makes split throw on null, and an entry like "" in
            // "3,,7" makes parseInt throw. Either way nothing is deleted and false is returned.
            String[] array = qBookIds.split(",");
            List<Integer> ids = new ArrayList<>();
            for (String id : array) {
                ids.add(Integer.parseInt(id));
            }

            // The shelf is reloaded first so the selection marks apply to the current book list.
            BookShelfManager.getInstance().loadBooks();
            List<BookItem2> list = BookShelfManager.getInstance().getBooks(false);
            for (BookItem2 b : list) {
                // Matching books are flagged selected before deleteSelected is called, so the
                // flags must be set first.
                if (ids.contains(b.bookId)) {
                    b.selected = true;
                }
            }

            BookShelfOperator presenter = new BookShelfOperator(APP.getCurrHandler());
            presenter.deleteSelected(null, false);
            // true means the calls finished without throwing, not that any book matched.
            return true;
        } catch (Exception e) {

        }
        return false;
    }

    /**
     * Exact, case-sensitive match against SCHEMES; null or empty schemes never match.
     */
    public static boolean isKnownScheme(String scheme) {
        if (TextUtils.isEmpty(scheme))
            return false;
        for (int i = 0; i < SCHEMES.length; i++) {
            if (SCHEMES[i].equals(scheme))
                return true;
        }
        return false;
    }
}
