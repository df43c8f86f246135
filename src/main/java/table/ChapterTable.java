package table;

/**
 * The chapter table of former versions, which is no longer used: start-up drops it by this name.
 */
public class ChapterTable {
    private static final ChapterTable INSTANCE = new ChapterTable();

    public static ChapterTable getInstance() {
        return INSTANCE;
    }

    public String getTableName() {
        return "chapter";
    }
}
