package com.torbedor.iReader.Platform.Collection;

import com.torbedor.iReader.Platform.Collection.user.UserCenterReportManager;

/**
 * Sends user-centre events at once, when collection is on.
 */
public class EventReporter {

    public static void report(EventInfo eventInfo) {
        UserCenterReportManager manager = CollectionManager.getReportManager();
        if (manager != null) {
            manager.uploadRealtime(eventInfo);
        }
    }

    /** A click on the page pageUrl, in the book bookId. */
    public static void report(String pageUrl, String bookId, String type, String name) {
        EventInfo eventInfo = new EventInfo();
        eventInfo.report_type = "click";
        eventInfo.page = pageUrl;
        eventInfo.res_id = bookId;
        eventInfo.res_type = type;
        eventInfo.res_name = name;
        report(eventInfo);
    }
}
