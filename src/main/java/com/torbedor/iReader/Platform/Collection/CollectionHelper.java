package com.torbedor.iReader.Platform.Collection;

import com.torbedor.iReader.Platform.Collection.user.UserCenterReportManager;

/**
 * User-centre reporting at the turns of the app's life: a start from a deep link counts as a
 * launch, and going to the background sends what is stored.
 */
public class CollectionHelper {

    public static void report() {
        UserCenterReportManager manager = CollectionManager.getReportManager();
        if (manager != null) {
            manager.uploadLaunch();
        }
    }

    public static void flush() {
        UserCenterReportManager manager = CollectionManager.getReportManager();
        if (manager != null) {
            manager.upload();
        }
    }
}
