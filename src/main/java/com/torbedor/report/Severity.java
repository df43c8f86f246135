package com.torbedor.report;

/**
 * How bad a collected failure is; ReporterFactory picks the reporter by it.
 */
public enum Severity {
    INFO, WARNING, ERROR
}
