package com.torbedor.iReader.Platform.Collection;

import android.app.Application;

import com.torbedor.iReader.Platform.Collection.user.UserCenterReportManager;

/**
 * Switch of the user-centre collection. APP turns it on or off before init; when on, init starts
 * the report manager and reports the cold start, and state 0 (app exit) writes the closing event.
 */
public class CollectionManager {

    public static final int STATE_EXIT = 0;
    public static final int STATE_RUNNING = 1;

    private static boolean sEnabled = true;
    private static int sState = STATE_EXIT;
    private static UserCenterReportManager sReportManager;

    public static void setEnabled(boolean enabled) {
        sEnabled = enabled;
    }

    public static boolean isEnabled() {
        return sEnabled;
    }

    public static synchronized void init(Application app) {
        if (!sEnabled || sReportManager != null) {
            return;
        }
        sReportManager = new UserCenterReportManager();
        if (sReportManager.getConfig() == null) {
            sReportManager = null;
            return;
        }
        sState = STATE_RUNNING;
        sReportManager.uploadLaunch();
    }

    public static synchronized void setState(int state) {
        if (state == sState) {
            return;
        }
        sState = state;
        if (state == STATE_EXIT && sReportManager != null) {
            sReportManager.exit();
            sReportManager = null;
        }
    }

    /** The report manager, or null while collection is off. */
    public static synchronized UserCenterReportManager getReportManager() {
        return sEnabled ? sReportManager : null;
    }
}
