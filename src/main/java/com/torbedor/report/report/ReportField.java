package com.torbedor.report.report;

import com.torbedor.report.collector.OpenBookCollector;
import com.torbedor.report.collector.base.Collector;

/**
 * The kinds of report: each has a code, a name (the key of its daily count) and the collector that
 * gathers it.
 */
public enum ReportField {
    OPEN_BOOK(OpenBookCollector.REPORT_CODE, "open_book", OpenBookCollector.class);

    private final int mCode;
    private final String mName;
    private final Class<? extends Collector> mCollector;

    ReportField(int code, String name, Class<? extends Collector> collector) {
        mCode = code;
        mName = name;
        mCollector = collector;
    }

    public int getCode() {
        return mCode;
    }

    public String getName() {
        return mName;
    }

    public Class<? extends Collector> getCollector() {
        return mCollector;
    }
}
