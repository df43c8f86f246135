/*
 * Stand-in for the book detail pages (book_detail, and audio_detail for an audio album, resType 26)
 * of the bookstore plugin pluginweb_pub_bookstore (outside code, downloaded by the app), which the
 * app opens with ireaderpro://native/bookstore/book_detail?bookId= (DeepLinkRouter's /bookdetail,
 * EntranceLauncher, RelationManager, the re-download dialog) and .../audio_detail?bookId=&resType=26
 * (DeepLinkRouter's /voicedetail). A plain page: the name and author that the server holds
 * (/zyapi/bookstore/book) and one action through the app's own code: a book is read from its first
 * chapter the way the reader fetches a chapter (ReadOrderTaskDispatcher.chapFee: the chapter's
 * order from the server, then its download and the reader, or the order page of a chapter to be
 * bought); an album is put on the shelf (ClubDataFetcher.insertBook). When the load fails, the
 * page shows the network error; a tap loads again.
 */
package com.torbedor.read.iReader.plugin.bookstore;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbedor.iReader.core.serializedEpub.task.ReadOrderTaskDispatcher;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.voice.fetcher.ClubDataFetcher;
import com.torbedor.read.iReader.plugin.R;

import org.json.JSONObject;

import java.util.HashMap;

public class BookDetailFragment extends BaseFragment {

    /** Called with the book's data ({bookId, name, author, chapters}), or null when it could not be had. */
    interface OnBookListener {
        void onBook(JSONObject book);
    }

    private LinearLayout mPage;

    /** Asks the server for what it holds of the book (resType 26: the album), answering on the main thread. */
    static void loadBook(int bookId, int resType, final OnBookListener listener) {
        String url = PluginRely.URL_BASE_PHP + "/zyapi/bookstore/book?bookId=" + bookId + "&resType=" + resType;
        PluginRely.getUrlString(0, PluginRely.appendURLParam(url), new PluginRely.IPluginHttpListener() {
            @Override
            public void onHttpEvent(int what, Object response, Object... objects) {
                JSONObject book = null;
                try {
                    JSONObject answer = what == 5 ? new JSONObject((String) response) : null;
                    book = answer != null && answer.optInt("code", -1) == 0 ? answer.getJSONObject("body") : null;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final JSONObject loaded = book;
                PluginRely.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onBook(loaded);
                    }
                });
            }
        }, null);
    }

    /** A plain white page of rows, with the loading text in it. */
    static LinearLayout newPage(LayoutInflater inflater) {
        LinearLayout page = PageColumn.create(inflater.getContext());
        page.addView(newText(page, inflater.getContext().getString(R.string.loading), 16));
        return page;
    }

    static TextView newText(View page, String text, int size) {
        TextView view = new TextView(page.getContext());
        view.setText(text);
        view.setTextColor(Color.BLACK);
        view.setTextSize(size);
        return view;
    }

    /** The network error in place of the page's rows; a tap on it runs retry. */
    static void showError(LinearLayout page, View.OnClickListener retry) {
        page.removeAllViews();
        TextView error = newText(page, page.getContext().getString(R.string.common_error_page_net), 16);
        error.setOnClickListener(retry);
        page.addView(error);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mPage = newPage(inflater);
        load();
        return mPage;
    }

    private void load() {
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        final int bookId = args.getInt("bookId");
        final boolean album = args.getInt("resType") == 26;
        loadBook(bookId, album ? 26 : 0, new OnBookListener() {
            @Override
            public void onBook(final JSONObject book) {
                if (book == null) {
                    showError(mPage, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            load();
                        }
                    });
                    return;
                }
                mPage.removeAllViews();
                mPage.addView(newText(mPage, book.optString("name"), 22));
                mPage.addView(newText(mPage, getString(R.string.bookstore_author, book.optString("author")), 14));
                Button action = new Button(mPage.getContext());
                action.setText(album ? R.string.read_menu_add_shelf : R.string.bookstore_read);
                action.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (album) {
                            HashMap<String, String> info = new HashMap<>();
                            info.put("albumId", String.valueOf(bookId));
                            info.put("albumName", book.optString("name"));
                            info.put("player", book.optString("author"));
                            ClubDataFetcher.insertBook(26, info);
                            PluginRely.showToast(R.string.toast_add_bookshelf_success);
                        } else {
                            ReadOrderTaskDispatcher.getInstance().chapFee(bookId, 1, null, false);
                        }
                    }
                });
                mPage.addView(action);
            }
        });
    }
}
