/*
 * Builds the JSON of a note change: under "books", one object per builder in list order. Each
 * builder wraps a book's BookItem, the unique ids of removed items and four counts; its
 * getJSONObject reads the BookItem when called, stamps the current time and leaves out each count
 * still at -1.
 */
package notemodel;

import com.torbedor.iReader.read.Book.BookItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A change of a user's notes to report to the note backup: for each book (one builder each), its
 * base record, the keys of the notes or bookmarks removed (delList) and the counts left of each
 * kind. A count of -1 was not given.
 */
public class NoteChangeEvent {
    private List<NoteChangeEventBuilder> builders = new ArrayList<>();

    /**
     * Null becomes an empty list, so getJSONObject then writes "books" as an empty array; any
     * other list is kept as given, not copied.
     */
    public void setBuilders(List<NoteChangeEventBuilder> builders) {
        this.builders = builders == null ? new ArrayList<NoteChangeEventBuilder>() : builders;
    }

    public List<NoteChangeEventBuilder> getBuilders() {
        return builders;
    }

    public JSONObject getJSONObject() throws JSONException {
        JSONArray books = new JSONArray();
        for (NoteChangeEventBuilder builder : builders) {
            books.put(builder.getJSONObject());
        }
        JSONObject obj = new JSONObject();
        obj.put("books", books);
        return obj;
    }

    public static class NoteChangeEventBuilder {
        public final BookItem bookItem;
        /**
         * -1 means not given and the key is left out; 0 is written, so a book with none of a kind
         * left reports 0.
         */
        public int countOfType0 = -1;
        public int countOfType1 = -1;
        public int countOfType2 = -1;
        public int bookMarkCount = -1;
        private ArrayList<String> uniqueIds = new ArrayList<>();

        public NoteChangeEventBuilder(BookItem bookItem) {
            this.bookItem = bookItem;
        }

        /**
         * Null becomes an empty list, giving an empty delList; the given list is stored as it is.
         */
        public void setUniqueIds(ArrayList<String> ids) {
            uniqueIds = ids == null ? new ArrayList<String>() : ids;
        }

        public ArrayList<String> getUniqueIds() {
            return uniqueIds;
        }

        public JSONObject getJSONObject() throws JSONException {
            JSONObject base = new JSONObject();
            // The id and the reading percent go out as strings and the type as a number; bookItem
            // must not be null here.
            base.put("bookid", String.valueOf(bookItem.mBookID));
            base.put("name", bookItem.mName);
            base.put("type", bookItem.mType);
            base.put("readpostion", bookItem.mReadPosition);
            base.put("readpercent", String.valueOf(bookItem.mReadPercent));
            base.put("updatetime", System.currentTimeMillis());

            JSONObject obj = new JSONObject();
            obj.put("bookbase", base);
            obj.put("delList", new JSONArray(uniqueIds));
            if (countOfType0 >= 0) {
                obj.put("countOfType0", countOfType0);
            }
            if (countOfType1 >= 0) {
                obj.put("countOfType1", countOfType1);
            }
            if (countOfType2 >= 0) {
                obj.put("countOfType2", countOfType2);
            }
            if (bookMarkCount >= 0) {
                obj.put("bookMarkCount", bookMarkCount);
            }
            return obj;
        }
    }
}
