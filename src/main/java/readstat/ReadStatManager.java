package readstat;

import app.readtime.ReadStatTracker;

/**
 * Brings the reading statistics up to date when the shelf list shows: the reading time and word
 * counts stored on the device go to the server.
 */
public class ReadStatManager {
    private static final ReadStatManager sInstance = new ReadStatManager();

    private ReadStatManager() {
    }

    public static ReadStatManager getInstance() {
        return sInstance;
    }

    public void refreshStats() {
        ReadStatTracker.uploadLocalData("书架");
    }
}
