/*
 * Adapter for the move-to panel, listing folders as destinations under a header row of actions.
 * The folder list is taken from BookShelfManager once in the constructor. Position 0 is always the
 * header, and each later position shows folders.get(position - 1). Header actions and folder taps
 * all report through one MoveListener, with an action code and, for folder taps, the chosen
 * folder.
 */
package app.shelf.list;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.CONSTANT;
import com.torbedor.iReader.bookshelf.ui.widget.BookShelfItemView;
import com.torbedor.iReader.tools.Util;
import com.torbedor.read.iReader.plugin.R;

import bookshelf.BookShelfManager;
import model.BookItem2;

import java.util.concurrent.CopyOnWriteArrayList;

public class FolderMoveAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Package-visible so the click listeners can call it; when null, header items and covers get
     * no click handling.
     */
    MoveListener moveListener;
    private Context context;
    /**
     * Fetched once at construction, so later folder changes show only if the adapter is rebuilt.
     */
    private CopyOnWriteArrayList<BookItem2> folders;

    private int coverWidth;
    private int headerMargin;
    private int coverHeight;
    /**
     * Mode 1 shows only the create action; any other value shows create and home with spacers.
     */
    private int mode;

    private static final int TYPE_HEADER = 0x01;
    private static final int TYPE_BOOK = 0x02;

    public FolderMoveAdapter(Context context, int coverWidth,
                             int headerMargin, int coverHeight,
                             int mode, MoveListener moveListener) {
        this.context = context;
        this.coverWidth = coverWidth;
        this.headerMargin = headerMargin;
        this.coverHeight = coverHeight;
        this.mode = mode;
        this.moveListener = moveListener;
        this.folders = BookShelfManager.getInstance().getFolders();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (TYPE_HEADER == viewType) {
            return new MoveHeaderViewHolder(createHeaderView());
        }
        return new FolderViewHolder(createBookView());
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The header holder needs no binding; folder holders read index position - 1.
        if (holder instanceof FolderViewHolder) {
            ((FolderViewHolder) holder).bindFolder(folders.get(position - 1));
        }
    }

    @Override
    public int getItemCount() {
        // The header is counted even with no folders, so a null or empty list still yields 1 item.
        int result = folders == null ? 0 : folders.size();
        return result + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? TYPE_HEADER : TYPE_BOOK;
    }

    private View createHeaderView() {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        // In mode 1 the create item's left margin is DP_20 minus headerMargin; the difference may
        // be negative.
        if (mode == 1) {
            layout.addView(createTextItem(APP.getString(R.string.bookshelf_moveto_create_folder),
                    CONSTANT.DP_20 - headerMargin, true));
        } else {
            // Three spacers of equal weight split the spare width, leaving equal gaps before,
            // between and after the two actions.
            layout.addView(createSpacer());
            layout.addView(createTextItem(APP.getString(R.string.bookshelf_moveto_create_folder), 0, true));
            layout.addView(createSpacer());
            layout.addView(createTextItem(APP.getString(R.string.bookshelf_moveto_home), 0, false));
            layout.addView(createSpacer());
        }
        layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return layout;
    }

    private TextView createTextItem(String text, int padding, boolean isCreate) {
        TextView textItem = new TextView(context);
        textItem.setText(text);
        textItem.setTextColor(Util.getSelectorColor(APP.getResources().getColor(R.color.common_text_secondary)));
        textItem.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);

        // The icon follows the action, and its bounds are set explicitly because
        // setCompoundDrawables uses the bounds as given.
        Drawable drawable = Util.getSelectorDrawable(isCreate ?
                R.drawable.bookshelf_moveto_create : R.drawable.bookshelf_moveto_home);
        drawable.setBounds(0, 0, CONSTANT.DP_20, CONSTANT.DP_20);
        textItem.setCompoundDrawables(drawable, null, null, null);
        textItem.setCompoundDrawablePadding(CONSTANT.DP_4);
        textItem.setPadding(0, CONSTANT.DP_8, 0, CONSTANT.DP_8);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_VERTICAL;
        params.topMargin = CONSTANT.DP_12;
        params.bottomMargin = CONSTANT.DP_12;
        // The padding argument is applied as the left margin, not as view padding.
        params.leftMargin = padding;
        textItem.setLayoutParams(params);
        if (moveListener != null) {
            textItem.setOnClickListener(new CreateFolderClickListener(FolderMoveAdapter.this, isCreate));
        }
        return textItem;
    }

    private View createSpacer() {
        View spacer = new View(context);
        // Zero width with weight 1 lets the spacer take its share of the row's leftover width.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.weight = 1;
        spacer.setLayoutParams(params);
        return spacer;
    }

    private BookShelfItemView createBookView() {
        BookShelfItemView bookItemView = new BookShelfItemView(context, coverWidth, coverHeight);
        // Folder views here are created locked.
        bookItemView.setLocked(true);
        return bookItemView;
    }

    class MoveHeaderViewHolder extends RecyclerView.ViewHolder {

        public MoveHeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

    class FolderViewHolder extends RecyclerView.ViewHolder {
        public BookShelfItemView bookView;

        public FolderViewHolder(View itemView) {
            super(itemView);
            bookView = (BookShelfItemView) itemView;
        }

        /**
         * The listener goes on the cover rather than the whole item view.
         */
        public void bindFolder(BookItem2 folder) {
            if (moveListener == null) {
                // Clearing the listener stops a recycled view from keeping one created for a
                // previous folder.
                bookView.cover.setOnClickListener(null);
            } else {
                bookView.cover.setOnClickListener(new FolderItemClickListener(FolderViewHolder.this
                        , FolderMoveAdapter.this, folder));
            }
            bookView.bind(folder);
        }
    }

    /**
     * Receives every action from the panel; ACTION_CREATE and ACTION_HOME carry a null folder, and
     * ACTION_FOLDER carries the tapped folder.
     */
    public interface MoveListener {
        int ACTION_CREATE = 0x01;
        int ACTION_HOME = 0x02;
        int ACTION_FOLDER = 0x03;

        void onMoveAction(int type, BookItem2 folder);
    }

}
