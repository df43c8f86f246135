package com.torbedor.iReader.DB;

/**
 * The name the reading statistics use for the per-book store, AssetStore.
 */
public class SPHelperBook extends AssetStore {
    private SPHelperBook() {
    }
}
