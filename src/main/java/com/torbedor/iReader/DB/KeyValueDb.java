package com.torbedor.iReader.DB;

/**
 * The name the reading-time tracker uses for the per-book store, AssetStore.
 */
public class KeyValueDb extends AssetStore {
    private KeyValueDb() {
    }
}
