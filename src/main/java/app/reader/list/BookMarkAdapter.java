/*
 * Shows a bookmark list in which rows whose mBookID is -1 act as chapter titles and all other rows
 * as bookmark entries. getItemViewType picks the row type, and binding uses the matching holder.
 * Each bound bookmark row gets fresh click listeners that capture the mark and its position and
 * call back through the adapter's listener. Removing a bookmark also drops the title above it when
 * that title would be left with no entries.
 */
package app.reader.list;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.read.Book.BookMark;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.tools.Util;
import com.torbedor.read.iReader.plugin.R;

public class BookMarkAdapter extends BaseRecyclerAdapter<BookMark, RecyclerView.ViewHolder> {
    /**
     * Right edge in pixels that BookMarkMoreClickListener uses to place its popup.
     */
    int contentWidth;


    public static final int TYPE_TITLE = 0;
    public static final int TYPE_BOOKMARK = 1;
    public static final int TYPE_FOOTER = 2;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any type other than TYPE_TITLE, including TYPE_FOOTER, gets the bookmark layout.
        if (viewType == TYPE_TITLE) {
            View itemView = inflater.inflate(R.layout.item_read_mark_title, parent, false);
            return new TitleViewHolder(itemView);
        } else {
            View itemView = inflater.inflate(R.layout.item_read_bookmark, parent, false);
            return new BookMarkViewHolder(itemView);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        BookMark mark = items.get(position);
        // Uses the same -1 test as getItemViewType, so the cast below matches the holder created
        // for this position.
        boolean isContent = mark.mBookID == -1 ? false : true;
        if (!isContent) {
            TitleViewHolder titleHolder = (TitleViewHolder) holder;
            titleHolder.bind(mark);
        } else {
            BookMarkViewHolder cptHolder = (BookMarkViewHolder) holder;
            cptHolder.bind(mark);
            // Listeners are rebuilt on every bind, so the position they capture is refreshed each
            // time notifyDataSetChanged rebinds the rows.
            cptHolder.contentView.setOnClickListener(new BookMarkClickListener(this, mark, position));
            cptHolder.moreButton.setOnClickListener(new BookMarkMoreClickListener(this, mark, position));
        }
    }

    public BookMarkAdapter(Context context, int contentWidth) {
        super(context);
    }

    @Override
    public int getItemViewType(int position) {
        BookMark item = getItem(position);
        return item.mBookID == -1 ? TYPE_TITLE : TYPE_BOOKMARK;
    }

    @Override
    public void removeItem(int position) {
        if (items == null || items.isEmpty() || position < 0 || position >= items.size()) {
            return;
        }
        // With [title A, mark 1, title B, mark 2], removing position 3 finds a title at 2 and
        // nothing after it, so both go and [title A, mark 1] remains. Removing position 1 instead
        // finds titles at 0 and 2, so [title B, mark 2] remains.
        int totalCount = items.size();
        boolean removeTitle = false;
        if (position - 1 >= 0) {
            BookMark bookMark = items.get(position - 1);
            if (bookMark != null && bookMark.mBookID == -1 && (position == totalCount - 1 || (position + 1 < totalCount && items.get(position + 1) != null && items.get(position + 1).mBookID == -1))) {
                removeTitle = true;
            }
        }
        // The entry is removed first; the title at position - 1 sits before it, so that index is
        // unchanged by the first removal.
        items.remove(position);
        if (removeTitle){
            items.remove(position - 1);
        }
        notifyDataSetChanged();
    }

    /**
     * 标题栏
     */
    class TitleViewHolder extends RecyclerView.ViewHolder {

        View itemView;
        TextView titleView;

        public TitleViewHolder(View view) {
            super(view);
            itemView = view;
            titleView = (TextView) view.findViewById(R.id.title_tv);
        }

        public void bind(BookMark mark) {
            titleView.setText(mark.mChapterName);
        }
    }


    /**
     * 内容项
     */
    class BookMarkViewHolder extends RecyclerView.ViewHolder {
        View itemView;
        TextView dateView;
        ImageView moreButton;
        TextView contentView;
        ImageView divider;

        public BookMarkViewHolder(View view) {
            super(view);
            itemView = view;
            dateView = (TextView) view.findViewById(R.id.date_tv);
            moreButton = (ImageView) view.findViewById(R.id.more_iv);
            contentView = (TextView) view.findViewById(R.id.content_tv);
            divider = (ImageView) view.findViewById(R.id.item_div);
        }

        public void bind(BookMark mark) {
            if (mark != null) {
                // The date comes from mDate, and the summary is passed through
                // core.convertStrFanJian when the read config's mLanguage flag is set.
                String time = Util.getyyyy_MM_dd(mark.mDate);
                String summary = mark.mSummary;
                if (ConfigMgr.getInstance().getReadConfig().mLanguage) {
                    summary = core.convertStrFanJian(summary, 1);
                }
                contentView.setText(summary);
                dateView.setText(time);
            }
        }
    }


    /**
     * This is the only place contentWidth is assigned.
     */
    public void setContentWidth(int contentWidth) {
        this.contentWidth = contentWidth;
    }
}
