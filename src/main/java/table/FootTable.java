package table;

/**
 * The footprint (reading trace) table of former versions, which is no longer used: start-up
 * drops it by this name.
 */
public class FootTable {
    private static final FootTable INSTANCE = new FootTable();

    public static FootTable getInstance() {
        return INSTANCE;
    }

    public String getTableName() {
        return "foot";
    }
}
