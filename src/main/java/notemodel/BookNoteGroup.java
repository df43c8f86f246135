package notemodel;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.iReader.idea.bean.NoteBean;
import com.torbedor.iReader.idea.bean.PercentIdeaBean;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.Book.BookMark;
import com.torbedor.iReader.ui.adapter.ViewType;
import com.torbedor.iReader.ui.model.HolderBean;

import java.util.ArrayList;

/**
 * A book's notes as the note backup gives them back: the book's base record (name, type, reading
 * place, server book id), its bookmarks, highlights and percent ideas. On the notes page it is
 * also the head row (book cover, name and author).
 */
public class BookNoteGroup implements HolderBean {
    public String name;
    public int type;
    public String readPosition;
    public float readPercent;
    /** The server book id, which also keys the book's notes in the backup. */
    public String bookId;
    public long updateTime;
    public String deviceName;
    public String appId;
    /** The cloud reading place, which the reader offers to jump to (position is where it goes). */
    public String mReadpostion;
    public String position;

    public String title;
    public String author;
    public String bookName;

    public ArrayList<BookMark> bookMarks;
    public ArrayList<BookHighLight> highLights;
    public ArrayList<PercentIdeaBean> ideas;
    /** The highlights and the ideas together. */
    public ArrayList<NoteBean> notes;

    public void addBookMark(BookMark mark) {
        if (bookMarks == null) {
            bookMarks = new ArrayList<>();
        }
        bookMarks.add(mark);
    }

    public void addHighLight(BookHighLight highLight) {
        if (highLights == null) {
            highLights = new ArrayList<>();
        }
        highLights.add(highLight);
        addNote(highLight);
    }

    public void addIdea(PercentIdeaBean idea) {
        if (ideas == null) {
            ideas = new ArrayList<>();
        }
        ideas.add(idea);
        addNote(idea);
    }

    private void addNote(NoteBean note) {
        if (notes == null) {
            notes = new ArrayList<>();
        }
        notes.add(note);
    }

    /**
     * The book on this device with the server book id, or, when it is not on the shelf, a book
     * item carrying that id and the name; null without a book id.
     */
    public BookItem getBookItem() {
        int id;
        try {
            id = Integer.parseInt(bookId);
        } catch (NumberFormatException e) {
            return null;
        }
        if (id <= 0) {
            return null;
        }
        BookItem item = DBAdapter.getInstance().queryBookID(id);
        if (item == null) {
            item = new BookItem();
            item.mBookID = id;
            item.mName = name;
            item.mAuthor = author;
            item.mType = type;
            item.mReadPosition = readPosition;
            item.mReadPercent = readPercent;
        }
        return item;
    }

    public NoteShareTarget getShareTarget() {
        return new NoteShareTarget(bookId, bookName != null ? bookName : name, author, appId);
    }

    @Override
    public String getStyleName() {
        return ViewType.STYLE_BOOK_NOTE_DETAIL_HEAD;
    }
}
