/*
 * Holds one tab: its title, empty-state tip and icon, plus either highlight items or bookmark
 * items; buildGroups fills only one of the two lists.
 */
package app.notesync;

import com.torbedor.iReader.idea.bean.NoteBean;
import com.torbedor.iReader.read.Book.BookMark;

import java.util.List;

public class NoteGroup {
    public String title;
    public List<NoteBean> highlights;
    public List<BookMark> bookmarks;
    public int icon;
    public String tip;

}
