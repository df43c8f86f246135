/*
 * Grid cell for one shelf entry: a FrameLayout holding a BookShelfCoverView with a two-line title
 * below it, sized once from the cover width and margin. bind() stores the item, passes it to the
 * cover, then sets selection and title from BookShelfManager's edit and search modes.
 * refreshSelectStatus and refreshTitle can be re-run on their own when those modes change.
 */
package com.torbedor.iReader.bookshelf.ui.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.CONSTANT;
import com.torbedor.iReader.reject.VersionCode;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.widget.TextViewTwoLinesTruncateMiddle;
import com.torbedor.read.iReader.plugin.R;

import bookshelf.BookShelfManager;
import model.BookItem2;

public class BookShelfItemView extends FrameLayout {
    // 持有数据
    public BookItem2 item;
    // 封面
    public BookShelfCoverView cover;
    // 书名
    public TextView titleView;
    // 元素高度
    private int itemHeight;
    // 为 true 时不刷新选中状态
    private boolean locked = false;

    /**
     * Horizontal margin on both sides of the cover; it also feeds the title inset and the cell
     * width.
     */
    private int leftMargin;

    public BookShelfItemView(@NonNull Context context, int coverWidth, int leftMargin) {
        super(context);
        this.leftMargin = leftMargin;
        buildLayout(coverWidth);
    }

    private void buildLayout(int coverWidth) {
        cover = new BookShelfCoverView(getContext());
        cover.setId(R.id.id_bookshelf_all_bookcover);
        cover.setCoverWidth(coverWidth);
        LayoutParams coverLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        coverLp.leftMargin = leftMargin;
        cover.setLayoutParams(coverLp);
        addView(cover);

        titleView = new TextViewTwoLinesTruncateMiddle(getContext());
        titleView.setLineSpacing(CONSTANT.DP_LINE_SPACE_12, 1);
        titleView.setIncludeFontPadding(false);
        titleView.setTextColor(APP.getResources().getColor(R.color.common_text_secondary));
        titleView.setTextSize(12);

        LayoutParams titleLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        titleLp.gravity = Gravity.LEFT;
        // The title is indented past the cover's horizontal shadow, with an equal right margin, so
        // it lines up with the visible cover.
        titleLp.leftMargin = leftMargin + cover.getShadowHor();
        titleLp.rightMargin = titleLp.leftMargin;
        // The title starts 8dp below the cover's bottom edge, which is the top shadow plus the
        // cover height.
        titleLp.topMargin = cover.getCoverHeight()
                + cover.getShadowHeightTop()
                + Util.dipToPixel(8);
        titleView.setLayoutParams(titleLp);
        addView(titleView);

        // Base cell height: top shadow, cover and 60dp for the title; setTopOffset adds to this.
        itemHeight = cover.getShadowHeightTop()
                + cover.getCoverHeight()
                + Util.dipToPixel(60);

        // Example: cover 100, horizontal shadow 10 and margin 5 give 100 + 20 + 10 = 130px.
        int width = coverWidth + cover.getShadowHor() * 2 + leftMargin * 2;
        AbsListView.LayoutParams itemLp = new AbsListView.LayoutParams(width, itemHeight);
        setLayoutParams(itemLp);
    }

    // 设置顶部偏移
    public void setTopOffset(int top) {
        // Asking for the current offset again returns early, avoiding a redundant padding change.
        if (getPaddingTop() == top) {
            return;
        }
        setPadding(0, top, 0, 0);
        // Height is always recomputed from the base itemHeight, so offsets don't stack; for
        // example, 300 with top 20 gives 320, then top 0 gives 300 again.
        getLayoutParams().height = itemHeight + top;
    }

    // 关键字高亮
    private SpannableString highlightKeyword(String text) {
        // Null text becomes empty so the SpannableString can still be built.
        if (text == null) {
            text = "";
        }
        SpannableString span = new SpannableString(text);

        // 关键字搜索高亮处理
        String key = BookShelfManager.getInstance().getSearchKeyword();
        if (!TextUtils.isEmpty(key)) {
            String temp = text;
            ForegroundColorSpan fgSpan = new ForegroundColorSpan(APP.getResources().getColor(R.color.common_accent));
            int start = 0;
            int index;
            // The search for non-overlapping occurrences resumes at each match's end; for example,
            // key "ab" in "abab" is found at 0, then at 2, then indexOf returns -1 and the loop
            // stops.
            do {
                index = temp.indexOf(key, start);
                if (index > -1) {
                    start = index + key.length();
                    span.setSpan(fgSpan, index, start, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            } while (index >= 0);
        }
        return span;
    }

    public void bind(BookItem2 item) {
        this.item = item;
        // A null item is stored, but the cover and title keep whatever was bound before.
        if (this.item != null) {
            cover.bind(item);
            refreshSelectStatus();
            refreshTitle();
        }
    }

    public void refreshSelectStatus() {
        // While locked, the selection look is frozen; with a null item there is nothing to show.
        if (item == null || locked) {
            return;
        }

        BookShelfManager manager = BookShelfManager.getInstance();
        // Outside edit mode, item.selected is ignored and both flags passed are false.
        if (manager.isEditMode()) {
            cover.updateSelectStatus(true, item.selected);
        } else {
            cover.updateSelectStatus(false, false);
        }
    }

    public void refreshTitle() {
        if (item == null) {
            return;
        }

        // Folders always show shelfName without highlighting, even in search mode.
        if (item.isFolder()) {// 文件夹名称
            titleView.setText(item.shelfName);
        } else {
            BookShelfManager manager = BookShelfManager.getInstance();
            if (manager.isSearchMode()) {// 搜索模式
                titleView.setText(highlightKeyword(item.name));
            } else {// 正常模式
                titleView.setText(item.name);
            }
        }
    }

    @VersionCode(10700)
    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    @VersionCode(10800)
    public int getLeftMargin() {
        return leftMargin;
    }
}
