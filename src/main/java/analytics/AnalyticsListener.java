package analytics;

import com.torbedor.iReader.Platform.Collection.behavior.BEvent;

/**
 * Records the app-use session as behaviour events.
 */
public class AnalyticsListener {

    public void onSessionStart(long startTime) {
        BEvent.event("app_session_start");
    }

    public void onSessionEnd(long duration) {
        BEvent.event("app_session_time", String.valueOf(duration / 1000));
    }
}
