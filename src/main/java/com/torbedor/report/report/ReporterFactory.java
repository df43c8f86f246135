package com.torbedor.report.report;

import com.torbedor.report.Severity;

/**
 * Warnings and errors are sent; an INFO (the failure is explained by the device state) is not.
 */
public class ReporterFactory {

    public static Reporter create(Severity severity) {
        if (severity == null || severity == Severity.INFO) {
            return null;
        }
        return new Reporter(severity.name());
    }
}
