package note.sync;

import java.util.ArrayList;

/**
 * Told what the cloud holds for a book when the reader opens it: the list holds the book's cloud
 * record (a notemodel.BookNoteGroup) when there is one.
 */
public interface BookMarkListCallback {
    void onLoaded(ArrayList markList);

    void onFailed(int code);
}
