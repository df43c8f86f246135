package analytics;

import com.torbedor.iReader.Platform.Collection.EventCollector;

/**
 * Records the app-use session in the user-centre events: its start, and at its end how long it
 * lasted (seconds).
 */
public class AnalyticsListener {

    public void onSessionStart(long startTime) {
        EventCollector.onEvent("app_session_start", String.valueOf(startTime));
    }

    public void onSessionEnd(long duration) {
        EventCollector.onEvent("app_session_time", String.valueOf(duration / 1000));
    }
}
