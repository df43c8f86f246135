/*
 * Filename filter used by the web cache updater that accepts every entry, whatever its directory
 * or name.
 */
package com.torbedor.iReader.online;

import java.io.File;
import java.io.FilenameFilter;

class AcceptAllFilter implements FilenameFilter {

    final WebCacheUpdater owner;

    AcceptAllFilter(WebCacheUpdater owner) {
        this.owner = owner;
    }

    @Override
    public boolean accept(File dir, String name) {
        return true;
    }
}
