/*
 * Builds an in-book search panel with a keyword field, a search button and a result list, all
 * driven by one Searcher. The list's adapter reads its count and rows straight from the Searcher's
 * SearchResultData. A new search exits and resets the Searcher, then searches from the current
 * position. Pulling the list past its last or first row asks for more hits after the last one or
 * before the first. mIsScreenPortrait and mContentPadding are read when build runs, so set them
 * before it, or use setContentPadding afterwards.
 */
package com.torbedor.iReader.ui.window;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbedor.iReader.read.Search.SearchItem;
import com.torbedor.iReader.read.Search.SearchListView;
import com.torbedor.iReader.read.Search.SearchResultData;
import com.torbedor.iReader.read.Search.Searcher;
import com.torbedor.iReader.tools.Util;
import com.torbedor.read.iReader.plugin.R;

/**
 * 书内搜索窗口: 输入框与结果列表。列表拉到两端时向前或向后继续搜索。
 */
public class WindowReadSearch extends AbsWindow {

    public boolean isImmersive;
    public boolean mIsScreenPortrait = true;
    public BaseAdapter mSearchBaseAdapter;

    private Searcher mSearcher;
    private EditText mInput;
    private SearchListView mListView;
    private LinearLayout mBody;
    private AdapterView.OnItemClickListener mOnItemClickListener;
    private int mContentPadding;

    public WindowReadSearch(Context context, Searcher searcher) {
        super(context);
        mSearcher = searcher;
        mSearchBaseAdapter = new SearchAdapter();
        // Registering the adapter here, before build, gives the result data an adapter it can
        // notify before the list exists.
        mSearcher.getSearchResultData().setAdapter(mSearchBaseAdapter);
    }

    @Override
    public void build(int id) {
        super.build(id);
        mBody = new LinearLayout(mContext);
        mBody.setOrientation(LinearLayout.VERTICAL);
        mBody.setBackgroundColor(Color.argb(0xF2, 0x33, 0x33, 0x33));
        int padding = Util.dipToPixel2(10);

        LinearLayout bar = new LinearLayout(mContext);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setPadding(padding, padding, padding, padding);
        mInput = new EditText(mContext);
        mInput.setSingleLine(true);
        mInput.setTextColor(Color.WHITE);
        mInput.setHint(R.string.search_in_book);
        mInput.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        // Any editor action, not only the search key, runs a search with the field's text;
        // returning true marks the action handled.
        mInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                search(mInput.getText().toString());
                return true;
            }
        });
        // Reopening the panel shows the Searcher's last keywords.
        if (!TextUtils.isEmpty(mSearcher.getSearchKeywords())) {
            mInput.setText(mSearcher.getSearchKeywords());
        }
        bar.addView(mInput, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        TextView button = new TextView(mContext);
        button.setId(R.id.search_quick);
        button.setText(R.string.read_search);
        button.setTextColor(Color.WHITE);
        button.setPadding(padding, padding, padding, padding);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                search(mInput.getText().toString());
            }
        });
        bar.addView(button);
        mBody.addView(bar);

        mListView = new SearchListView(mContext);
        mListView.setAdapter(mSearchBaseAdapter);
        // mOnItemClickListener may still be null here; a later setOnItemClickListener call then
        // puts it on the list directly.
        mListView.setOnItemClickListener(mOnItemClickListener);
        mListView.setSearchListViewListener(new SearchListView.SearchListViewListener() {
            @Override
            public void onLoadForward() {
                loadMore(true);
            }

            @Override
            public void onLoadBack() {
                loadMore(false);
            }
        });
        // The list is 360 dip tall in portrait and 200 dip otherwise, as mIsScreenPortrait stands
        // at build time.
        mBody.addView(mListView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                mIsScreenPortrait ? Util.dipToPixel2(360) : Util.dipToPixel2(200)));
        mBody.setPadding(0, 0, 0, mContentPadding);
        addButtom(mBody);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mOnItemClickListener = listener;
        if (mListView != null) {
            mListView.setOnItemClickListener(listener);
        }
    }

    /**
     * Before build the value is only stored and build applies it; after build it goes to mBody at
     * once.
     */
    public void setContentPadding(int bottom) {
        mContentPadding = bottom;
        if (mBody != null) {
            mBody.setPadding(0, 0, 0, bottom);
        }
    }

    /** 再次打开时显示上次的关键字与结果, 并选中上次打开的一条 */
    public void loadSearchRecord() {
        SearchResultData data = mSearcher.getSearchResultData();
        if (mInput != null && !TextUtils.isEmpty(mSearcher.getSearchKeywords())) {
            mInput.setText(mSearcher.getSearchKeywords());
            mInput.setSelection(mInput.length());
        }
        mSearchBaseAdapter.notifyDataSetChanged();
        // The selection is restored only when the stored position is below the result count, so
        // position 3 with 5 results selects row 3.
        if (mListView != null && data.getPosition() < data.getSize()) {
            mListView.setSelection(data.getPosition());
        }
    }

    /** 从当前位置向后搜索 keyword */
    public void search(String keyword) {
        // Null, empty and whitespace-only keywords are ignored, so "   " starts no search.
        if (TextUtils.isEmpty(keyword) || TextUtils.isEmpty(keyword.trim())) {
            return;
        }
        // Keeps the field in step when search is called from outside with a different keyword.
        if (mInput != null && !keyword.equals(mInput.getText().toString())) {
            mInput.setText(keyword);
        }
        hideInput();
        // Exit and reset come before the new search, which passes the same true flag that loadMore
        // passes for loading forward.
        mSearcher.exit();
        mSearcher.reset();
        mSearcher.searchFromCurrentPosition(keyword, true);
    }

    private void loadMore(boolean forward) {
        SearchResultData data = mSearcher.getSearchResultData();
        // Nothing loads while a search is running or before there is any hit, so pulls at the
        // list's ends cannot start a second search.
        if (mSearcher.isSearching() || data.getSize() == 0) {
            return;
        }
        // Going forward continues from the end position of the last hit unless isSearchEnd; going
        // back continues from the start position of the first hit unless isSearchFirst.
        if (forward && !data.isSearchEnd()) {
            SearchItem last = data.getItem(data.getSize() - 1);
            mSearcher.searchMore(last.mSearchPositionE, true);
        } else if (!forward && !data.isSearchFirst()) {
            SearchItem first = data.getItem(0);
            mSearcher.searchMore(first.mSearchPositionS, false);
        }
    }

    public void hideInput() {
        // Before build there is no field, so there is nothing to hide.
        if (mInput == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(mInput.getWindowToken(), 0);
        }
    }

    private class SearchAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mSearcher.getSearchResultData().getSize();
        }

        @Override
        public Object getItem(int position) {
            return mSearcher.getSearchResultData().getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused only when it is a TextView; otherwise a new row is made.
            TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(mContext);
            int padding = Util.dipToPixel2(12);
            view.setPadding(padding, padding, padding, padding);
            view.setTextColor(Color.WHITE);
            SearchItem item = mSearcher.getSearchResultData().getItem(position);
            // A null item shows an empty row rather than failing.
            view.setText(item == null ? "" : item.mSearchSummary);
            return view;
        }
    }
}
