/*
 * Turns reader events into user-centre EventInfo records. The page-bound methods send one at once
 * through EventReporter, tagged "show" by logShow and "click" by the other three. The pageless
 * logEvent queues its event through EventCollector instead.
 */
package com.torbedor.iReader.Platform.Collection;

import com.torbedor.iReader.ui.fragment.base.BaseFragment;

/**
 * Reader events (menu clicks, marks, copies): reported at once with the reader page and the book.
 */
public class CollectionEventLogger {

    public static void logClick(BaseFragment fragment, String bookId, String type, String name) {
        report(fragment, bookId, "click", type, name);
    }

    public static void logShow(BaseFragment fragment, String bookId, String type, String name) {
        report(fragment, bookId, "show", type, name);
    }

    /**
     * Same as logClick: reported as a click.
     */
    public static void logEvent(BaseFragment fragment, String bookId, String type, String name) {
        report(fragment, bookId, "click", type, name);
    }

    public static void logFragmentEvent(BaseFragment fragment, String bookId, String type, String name) {
        report(fragment, bookId, "click", type, name);
    }

    /** An event with no page: queued for the next batch. */
    public static void logEvent(String type, String name) {
        // Page and resource id go out empty.
        EventCollector.trackClick("", "", type, name);
    }

    private static void report(BaseFragment fragment, String bookId, String reportType, String type,
                               String name) {
        EventInfo eventInfo = new EventInfo();
        eventInfo.report_type = reportType;
        // A null fragment gives an empty page, which EventInfo then leaves out of the JSON.
        eventInfo.page = fragment == null ? "" : fragment.getEventPageUrl();
        eventInfo.res_id = bookId;
        eventInfo.res_type = type;
        eventInfo.res_name = name;
        EventReporter.report(eventInfo);
    }
}
