/*
 * Stand-in for the book catalog page (book_catalog) of the bookstore plugin pluginweb_pub_bookstore
 * (outside code, downloaded by the app), which the /bookcatalog deep link opens
 * (DeepLinkHandler: ireaderpro://native/bookstore/book_catalog?bookId=). A plain page: the book's
 * name and the chapters that the server holds of it (/zyapi/bookstore/book); a tap on a chapter
 * opens it the way the reader fetches a chapter (ReadOrderTaskDispatcher.chapFee: the chapter's
 * order from the server, then its download and the reader at that chapter, or the order page of a
 * chapter to be bought). When the load fails, the page shows the network error; a tap loads again.
 */
package com.torbedor.read.iReader.plugin.bookstore;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.torbedor.iReader.core.serializedEpub.task.ReadOrderTaskDispatcher;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;

import org.json.JSONArray;
import org.json.JSONObject;

public class BookCatalogFragment extends BaseFragment {

    private LinearLayout mPage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mPage = BookDetailFragment.newPage(inflater);
        ScrollView scroll = new ScrollView(inflater.getContext());
        scroll.addView(mPage);
        load();
        return scroll;
    }

    private void load() {
        final int bookId = getArguments() == null ? 0 : getArguments().getInt("bookId");
        BookDetailFragment.loadBook(bookId, 0, new BookDetailFragment.OnBookListener() {
            @Override
            public void onBook(JSONObject book) {
                if (book == null) {
                    BookDetailFragment.showError(mPage, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            load();
                        }
                    });
                    return;
                }
                mPage.removeAllViews();
                mPage.addView(BookDetailFragment.newText(mPage, book.optString("name"), 22));
                JSONArray chapters = book.optJSONArray("chapters");
                for (int i = 0; chapters != null && i < chapters.length(); i++) {
                    final JSONObject chapter = chapters.optJSONObject(i);
                    TextView row = BookDetailFragment.newText(mPage, chapter.optString("name"), 16);
                    row.setPadding(0, Util.dipToPixel2(12), 0, Util.dipToPixel2(12));
                    row.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ReadOrderTaskDispatcher.getInstance().chapFee(bookId, chapter.optInt("chapterId"), null, false);
                        }
                    });
                    mPage.addView(row);
                }
            }
        });
    }
}
