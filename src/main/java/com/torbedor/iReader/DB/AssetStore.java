package com.torbedor.iReader.DB;

/**
 * The per-book store: reading time and counts kept for each book and flags set once per book
 * (SharedPreferences file "iReader_sp_book").
 */
public class AssetStore extends SPHelper {
    public static final String SP_NAME_BOOK = "iReader_sp_book";

    private static volatile AssetStore sInstance;

    protected AssetStore() {
        super(SP_NAME_BOOK);
    }

    public static AssetStore getInstance() {
        if (sInstance == null) {
            synchronized (AssetStore.class) {
                if (sInstance == null) {
                    sInstance = new AssetStore();
                }
            }
        }
        return sInstance;
    }

    /** Sets the flag key, read back with getBoolean(key, false). */
    public void mark(String key) {
        setBoolean(key, true);
    }

    public void putInt(String key, int value) {
        setInt(key, value);
    }

    public void putLong(String key, long value) {
        setLong(key, value);
    }

    public void putString(String key, String value) {
        setString(key, value);
    }

    public void remove(String key) {
        removeKey(key);
    }
}
