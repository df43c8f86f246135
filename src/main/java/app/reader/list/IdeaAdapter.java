/*
 * Base adapter for a list of notes in which entries whose bookId is -1 serve as headers and the
 * rest as note items; subclasses create and bind the views. Removing a note also removes the
 * header directly above it when no note would remain under that header. The shared view holder
 * shows the chapter name the book reports for a note's positionS.
 */
package app.reader.list;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.torbedor.iReader.idea.bean.NoteBean;
import com.torbedor.iReader.read.Book.BookManager;
import com.torbedor.read.iReader.plugin.R;

public abstract class IdeaAdapter extends BaseRecyclerAdapter<NoteBean, RecyclerView.ViewHolder> {
    public static final int TYPE_HEADER = 0;
    public static final int TYPE_ITEM = 1;
    public static final int TYPE_FOOTER = 2;

    public BookManager book;
    public IdeaAdapter(Context context,BookManager book){
        super(context);
        this.book = book;
    }

    @Override
    public int getItemViewType(int position){
        NoteBean noteBean = getItem(position);
        // Only TYPE_HEADER and TYPE_ITEM are returned here.
        return noteBean.bookId == -1 ? TYPE_HEADER : TYPE_ITEM;
    }

    @Override
    public void removeItem(int position) {
        if (items == null || items.isEmpty() || position < 0 || position >= items.size()) {
            return;
        }
        int totalCount = items.size();
        boolean removeTitle = false;
        if (position - 1 >= 0) {
            NoteBean noteBean = items.get(position - 1);
            // The header at position - 1 is dropped when the removed note is last or is followed
            // by another header; e.g. [H, N, H, N] minus position 1 leaves [H, N].
            if (noteBean != null && noteBean.bookId == -1 && (position == totalCount - 1 || (position + 1 < totalCount && items.get(position + 1) != null && items.get(position + 1).bookId == -1))) {
                removeTitle = true;
            }
        }
        // The note is removed before its header, so index position - 1 still points at that
        // header.
        items.remove(position);
        if (removeTitle){
            items.remove(position - 1);
        }
        notifyDataSetChanged();
    }

     class IdeaViewHolder extends  RecyclerView.ViewHolder{

        View itemView;
        TextView titleView;

        public IdeaViewHolder(View view){
            super(view);
            itemView = view;
            titleView = (TextView) view.findViewById(R.id.title_tv);
        }

        public void bind(NoteBean noteBean){
            String cpt = "";
            // Without a book, the title is set to an empty string.
            if (book != null) {
                cpt = book.getChapterName(noteBean.positionS);
            }
            titleView.setText(cpt);
        }
     }
}
