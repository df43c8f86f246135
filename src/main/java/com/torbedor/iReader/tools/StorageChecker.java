package com.torbedor.iReader.tools;

/**
 * The activities' name for SDCARD's checks.
 */
public class StorageChecker extends SDCARD {

    public static boolean hasEnoughSpace() {
        return hasFreeSpace();
    }
}
