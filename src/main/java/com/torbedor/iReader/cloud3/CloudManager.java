package com.torbedor.iReader.cloud3;

import note.sync.BookMarkSyncManager;

/**
 * The name part of the reader gives the note backup (BookMarkSyncManager): getInstance(),
 * getDelete, tryDeleteCloud and the rest are its.
 */
public class CloudManager extends BookMarkSyncManager {
    private CloudManager() {
    }
}
