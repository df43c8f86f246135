package analytics;

import java.util.ArrayList;
import java.util.List;

/**
 * App-use session: APP starts it once the app is up and stops it when the app exits. Listeners hear
 * the start and the end, with the length of the session.
 */
public class Analytics {

    private static final Analytics sInstance = new Analytics();

    private final List<AnalyticsListener> mListeners = new ArrayList<AnalyticsListener>();
    private long mStartTime;

    private Analytics() {
    }

    public static Analytics getInstance() {
        return sInstance;
    }

    public synchronized void addListener(AnalyticsListener listener) {
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public synchronized void start() {
        if (mStartTime != 0) {
            return;
        }
        mStartTime = System.currentTimeMillis();
        for (AnalyticsListener listener : mListeners) {
            listener.onSessionStart(mStartTime);
        }
    }

    public synchronized void stop() {
        if (mStartTime == 0) {
            return;
        }
        long duration = System.currentTimeMillis() - mStartTime;
        mStartTime = 0;
        for (AnalyticsListener listener : mListeners) {
            listener.onSessionEnd(duration);
        }
    }

    public synchronized void release() {
        mListeners.clear();
    }

    public synchronized boolean isStarted() {
        return mStartTime != 0;
    }
}
