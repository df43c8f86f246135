/*
 * Builds EventInfo records for clicks (with page and resource id) and shows (type and name only),
 * and hands them to the report manager's queue instead of sending them at once.
 */
package com.torbedor.iReader.Platform.Collection;

/**
 * Clicks and one-off events of the main screens, queued for the next user-centre batch.
 */
public class EventCollector {

    public static void trackClick(String pageName, String resId, String type, String name) {
        EventInfo eventInfo = new EventInfo();
        eventInfo.report_type = "click";
        eventInfo.page = pageName;
        eventInfo.res_id = resId;
        eventInfo.res_type = type;
        eventInfo.res_name = name;
        enqueue(eventInfo);
    }

    public static void onEvent(String type, String name) {
        EventInfo eventInfo = new EventInfo();
        eventInfo.report_type = "show";
        eventInfo.res_type = type;
        eventInfo.res_name = name;
        enqueue(eventInfo);
    }

    private static void enqueue(EventInfo eventInfo) {
        // While collection is off there is no manager, and the event is dropped.
        if (CollectionManager.getReportManager() != null) {
            CollectionManager.getReportManager().enqueueEvent(eventInfo);
        }
    }
}
