/*
 * Builds the "move to" page in code: a white vertical layout with a centred title over a grid of
 * folders. The constructor creates the presenter before any view exists, and onCreateView relies
 * on that, because the presenter supplies the cover sizes, the current folder id and the click
 * listener handed to FolderMoveAdapter. The request code ties this page's answer to
 * BookShelfAllFragmentBase.REQUEST_MOVE_TO, which the fragment that opened it checks.
 */
package com.torbedor.iReader.bookshelf.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbedor.iReader.app.CONSTANT;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.read.iReader.plugin.R;

import app.bookshelf.presenter.BookShelfMoveToPresenter;
import app.shelf.list.BookGridAdapter;
import app.shelf.list.FolderMoveAdapter;
import bookshelf.BookShelfManager;

/**
 * 移动到: the folders the selected books can go to, with "new folder" and (inside a folder)
 * "all books" in the header.
 */
public class BookShelfMoveToFragment extends BaseFragment<BookShelfMoveToPresenter> {

    public BookShelfMoveToFragment() {
        setPresenter(new BookShelfMoveToPresenter(this));
        // the grid below gets the answer "new folder" (bookshelf_action 1)
        setRequestCode(BookShelfAllFragmentBase.REQUEST_MOVE_TO);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = getActivity();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(0xFFFFFFFF);
        // A clickable root consumes touches, so taps on empty parts of this page do not reach
        // views lying beneath it.
        root.setClickable(true);

        TextView title = new TextView(context);
        title.setText(R.string.bookshelf_move_to);
        title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        title.setGravity(Gravity.CENTER);
        title.setPadding(0, CONSTANT.DP_12, 0, CONSTANT.DP_12);
        root.addView(title, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        RecyclerView recyclerView = new RecyclerView(context);
        // The side padding uses the same cover margin the adapter gets, so the grid cells line up
        // with the shelf's own cover layout.
        recyclerView.setPadding(mPresenter.bookCoverMarginHor, 0, mPresenter.bookCoverMarginHor, 0);
        GridLayoutManager layoutManager = new GridLayoutManager(context, BookGridAdapter.SPAN_COUNT);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Position 0 is the header and spans the whole row, so it stands alone; every
                // later item takes one span, so each row holds SPAN_COUNT folders.
                return position == 0 ? BookGridAdapter.SPAN_COUNT : 1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        // Inside a folder the header also offers the way back to all books.
        int mode = mPresenter.curFolderId > BookShelfManager.ROOT_FOLDER_ID ? 0 : 1;
        recyclerView.setAdapter(new FolderMoveAdapter(context, mPresenter.bookCoverWidth, mPresenter.bookCoverMarginHor,
                mPresenter.bookCoverItemMarginHor, mode, mPresenter.moveToListener));
        // A height of 0 with weight 1 makes the grid fill whatever space the title leaves.
        root.addView(recyclerView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        return root;
    }

    @Override
    public String getEventPageName() {
        // The page name used when this page's events are reported.
        return "bookshelf_moveto";
    }
}
