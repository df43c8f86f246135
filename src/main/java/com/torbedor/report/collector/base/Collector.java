/*
 * Base of a failure report: a subclass rates the failure in check and fills upload messages and
 * files in collectBySelf. Report data comes from the caller. Messages keep insertion order, and
 * each file is kept once. The getters hand out the live collections, which Reporter reads after
 * collectBySelf.
 */
package com.torbedor.report.collector.base;

import com.torbedor.iReader.app.APP;
import com.torbedor.report.Severity;
import com.torbedor.report.report.ReportField;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Gathers one report: check() rates the failure, collectBySelf() adds the messages and files that
 * go with it.
 */
public abstract class Collector {
    protected final ReportField mField;
    protected final Map<String, String> mReportData;
    private final Map<String, String> mUploadMessages = new LinkedHashMap<String, String>();
    private final List<File> mUploadFiles = new ArrayList<File>();
    private String mShowUserMessage;

    public Collector(ReportField field, Map<String, String> reportData) {
        mField = field;
        mReportData = reportData;
    }

    public abstract Severity check();

    public abstract void collectBySelf();

    /** Tells the user why the book did not open. */
    protected void setShowUserMessage(String message) {
        mShowUserMessage = message;
        // Null or empty messages are stored but show no toast.
        if (message != null && message.length() > 0) {
            APP.showToast(message);
        }
    }

    public String getShowUserMessage() {
        return mShowUserMessage;
    }

    protected void addUploadMessage(String key, String value) {
        // Null values become empty strings; a repeated key replaces the value but keeps its
        // original position.
        mUploadMessages.put(key, value == null ? "" : value);
    }

    protected void addUploadFile(File file) {
        // Duplicates are detected with File.equals, that is, by path.
        if (file != null && !mUploadFiles.contains(file)) {
            mUploadFiles.add(file);
        }
    }

    public ReportField getField() {
        return mField;
    }

    public Map<String, String> getReportData() {
        return mReportData;
    }

    public Map<String, String> getUploadMessages() {
        return mUploadMessages;
    }

    public List<File> getUploadFiles() {
        return mUploadFiles;
    }
}
