/*
 * Adapter for the shelf grid of books, either at the top level or inside a folder. Books come from
 * BookShelfManager and are placed after one spacer header at position 0. Each book view shares
 * single click and long-click forwarders that pass events to an external BookItemListener. The
 * adapter also keeps a list of book holders, filled in the detach callback and emptied in the
 * attach callback, and refreshItems walks that list to update select state, title, tag and cover.
 */
package app.shelf.list;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.torbedor.iReader.app.CONSTANT;
import com.torbedor.iReader.bookshelf.ui.widget.BookShelfItemView;
import com.torbedor.iReader.reject.VersionCode;
import com.torbedor.iReader.tools.LOG;

import bookshelf.BookShelfManager;
import bookshelf.BookShelfUtil;
import model.BookItem2;

import java.util.ArrayList;
import java.util.List;

/**
 * 全部页书架列表
 */

public class BookGridAdapter extends RecyclerView.Adapter {

    private static final int TYPE_HEADER = 0x01;
    private static final int TYPE_BOOK = 0x02;

    public static final int SPAN_COUNT = 3;
    /**
     * Height of the blank header view occupying position 0.
     */
    public static final int HEADER_HEIGHT = CONSTANT.DP_20;

    /**
     * Filled when a book holder is detached from the window and emptied when it is attached again;
     * refreshItems only visits holders in this list.
     */
    private List<BookViewHolder> attachedHolders = new ArrayList<>();
    private Context context;
    private int itemWidth;
    private int itemHeight;
    /**
     * Passed to BookShelfManager for both the count and each book lookup, choosing the folder list
     * over the top-level list.
     */
    private boolean inFolder;

    /**
     * Package-visible so the forwarders can read it on each event; a null value makes clicks
     * no-ops and long-clicks unconsumed.
     */
    BookItemListener itemListener;

    private View.OnClickListener clickListener = new ItemClickForwarder(BookGridAdapter.this);
    private View.OnLongClickListener longClickListener = new ItemLongClickForwarder(BookGridAdapter.this);

    public void setItemListener(BookItemListener itemListener) {
        this.itemListener = itemListener;
    }

    public BookGridAdapter(Context context, int itemWidth, int itemHeight, boolean inFolder) {
        this.context = context;
        this.itemWidth = itemWidth;
        this.itemHeight = itemHeight;
        this.inFolder = inFolder;
    }

    @VersionCode(10700)
    public int getItemWidth() {
        return itemWidth;
    }

    public int getItemHeight() {
        return itemHeight;
    }

    /**
     * Empties the holder list and rebinds everything through notifyDataSetChanged.
     */
    public void clearAttachedHolders() {
        attachedHolders.clear();
        this.notifyDataSetChanged();
    }

    /**
     * 全部页刷新缓存icon
     */
    public void refreshItems(boolean updateSelect, boolean updateName, boolean updateTag, String bookPathName) {
        LOG.eOnlyDebug("书架 - 全部页", "更新缓存UI，updateSelect=" + updateSelect
                + ", updateName=" + updateName + ", updateTag=" + updateTag + ", bookPathName=" + bookPathName);
        // Holders whose view has no bound item are skipped before any update.
        for (BookViewHolder holder : attachedHolders) {
            BookShelfItemView bookView = holder.bookView;

            if (bookView.item == null) {
                continue;
            }

            LOG.eOnlyDebug("书架 - 全部页", "更新缓存UI，bookName=" + bookView.item.name);

            if (updateSelect) {
                bookView.refreshSelectStatus();
            }
            if (updateName) {
                bookView.refreshTitle();
            }
            // The tag value is 1 for stereo items, 3 for audio items and 0 otherwise, with stereo
            // checked first when both flags are set.
            if (updateTag) {
                if (bookView.item.isStereo) {
                    bookView.cover.setRTTag(1);
                } else if (bookView.item.isAudio) {
                    bookView.cover.setRTTag(3);
                } else {
                    bookView.cover.setRTTag(0);
                }
            }
            // Only the item whose file path equals bookPathName gets its cover state reloaded; an
            // empty path on either side matches nothing.
            if (!TextUtils.isEmpty(bookPathName) && bookView.item != null &&
                    !TextUtils.isEmpty(bookView.item.filePath) && bookView.item.filePath.equals(bookPathName)) {
                BookShelfUtil.loadCoverState(bookView.item, bookView.cover);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (TYPE_HEADER == viewType) {
            return new HeaderViewHolder(createHeaderView());
        }
        return new BookViewHolder(createBookView());
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int itemViewType = holder.getItemViewType();
        if (TYPE_BOOK == itemViewType) {
            // Position is shifted by one because position 0 is the header, so position 1 binds
            // book index 0.
            BookItem2 item = BookShelfManager.getInstance().getBook(inFolder, position - 1);
            bindBook(((BookViewHolder) holder).bookView, item);
        }
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        if (TYPE_BOOK == holder.getItemViewType()) {
            // Adding the holder here is what makes it reachable from refreshItems.
            attachedHolders.add((BookViewHolder) holder);
        }
        super.onViewDetachedFromWindow(holder);
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        if (TYPE_BOOK == holder.getItemViewType()) {
            attachedHolders.remove(holder);
        }
        super.onViewAttachedToWindow(holder);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getItemCount() {
        // An empty shelf reports zero items, so no header is shown; with 5 books the count is 6.
        int result = BookShelfManager.getInstance().getCount(inFolder);
        return result == 0 ? result : result + 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (0 == position) {
            return TYPE_HEADER;
        } else {
            return TYPE_BOOK;
        }
    }

    private View createHeaderView() {
        View spaceItem = new View(context);
        spaceItem.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, HEADER_HEIGHT));
        return spaceItem;
    }

    /**
     * Every book view gets the same two listener instances; the clicked view itself identifies the
     * book.
     */
    private BookShelfItemView createBookView() {
        BookShelfItemView bookView = new BookShelfItemView(context, itemWidth, itemHeight);
        bookView.setOnClickListener(clickListener);
        bookView.setOnLongClickListener(longClickListener);
        return bookView;
    }

    private void bindBook(BookShelfItemView bookView, BookItem2 book) {
        // A null book from the manager leaves the recycled view showing its previous content.
        if (book == null || bookView == null) {
            return;
        }
        bookView.bind(book);
    }

    class HeaderViewHolder extends RecyclerView.ViewHolder {

        HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

    class BookViewHolder extends RecyclerView.ViewHolder {
        BookShelfItemView bookView;

        BookViewHolder(View itemView) {
            super(itemView);
            bookView = (BookShelfItemView) itemView;
        }
    }

    public interface BookItemListener {
        void onItemClick(BookShelfItemView view);

        boolean onItemLongClick(BookShelfItemView view);
    }

}
