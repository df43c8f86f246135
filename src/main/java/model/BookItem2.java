package model;

import com.alibaba.fastjson.annotation.JSONField;
import com.torbedor.iReader.bookshelf.item.BookStatus;

import java.util.List;

/**
 * One shelf entry: a book, or a folder holding books in children. It is read from the shelfitem
 * and booklist tables, shown by the shelf grid and search, and written as JSON for the cloud
 * backup (fields marked serialize=false stay on the device).
 */
public class BookItem2 {
    /** itemType of a folder row (shelfitem.shelfItemType) */
    public static final int ITEM_TYPE_BOOK = 1;
    public static final int ITEM_TYPE_FOLDER = 2;
    public static final int ITEM_TYPE_IN_FOLDER = 3;

    // booklist row id
    public int id;
    // server book id
    public int bookId;
    public String name;
    public int bookType;
    public int itemType = ITEM_TYPE_BOOK;
    public String filePath;
    public String coverPath;
    public boolean autoCover;
    public String author;
    public String readPosition;
    public String readPercent;
    public String readLocation;
    public String charset;
    public int downloadStatus;
    public String downloadUrl;
    public int downloadTotal;
    public String publisher;
    public String description;
    public String category;
    public String tags;
    public String series;
    public String version;
    // 所在文件夹
    public int shelfId;
    public String shelfName;
    public String extra;
    public String pinyin;
    public String pinyinAll;
    public long lastUpdateTime;
    public int updateCount;
    public boolean isUpdated;
    public boolean isPinned;
    public int chapterCount;
    public long readTime;
    public int syncStatus;
    public int openState;
    public String ttsPlayerInfo;
    public String cloudAttr;
    public String gid;
    public int payType;
    public int source;
    public int autoOrder;
    public boolean isStereo;
    public boolean isAudio;
    // 文件夹中的书
    public List<BookItem2> children;

    @JSONField(serialize = false)
    public long shelfOrder = -1;
    @JSONField(serialize = false)
    public long shelfOrderInFolder = -1;
    @JSONField(serialize = false)
    public boolean loaded;
    @JSONField(serialize = false)
    public boolean isRecommend;
    @JSONField(serialize = false)
    public String label;
    @JSONField(serialize = false)
    public String summary;
    @JSONField(serialize = false)
    public String note;
    @JSONField(serialize = false)
    public boolean selected;
    @JSONField(serialize = false)
    public BookStatus coverState = new BookStatus();

    @JSONField(serialize = false)
    public boolean isFolder() {
        return itemType == ITEM_TYPE_FOLDER;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getGid() {
        return gid;
    }

    public String getReadPosition() {
        return readPosition;
    }

    @JSONField(serialize = false)
    public String getTitle() {
        return name;
    }

    public String getAuthor() {
        return author;
    }
}
