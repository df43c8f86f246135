/*
 * Uploads one collector's report. send first lets the collector gather its messages and files. It
 * then builds a multipart form with the field name, code and severity, the report data, the
 * messages and every file, and posts it synchronously to the report host. Failures are only
 * logged, never passed to the caller.
 */
package com.torbedor.report.report;

import com.torbedor.iReader.tools.LOG;
import com.torbedor.report.ReportManager;
import com.torbedor.report.collector.base.Collector;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Sends a checked report: the collector's report data and messages as form fields, its files (the
 * files of a directory one by one) as parts, in one multipart POST to a report host.
 */
public class Reporter {
    private static final MediaType OCTET = MediaType.parse("application/octet-stream");

    /**
     * The severity name sent as a form field; ReporterFactory passes Severity.name(), such as
     * "ERROR".
     */
    private final String mSeverity;

    public Reporter(String severity) {
        mSeverity = severity;
    }

    public void send(Collector collector) {
        if (collector == null) {
            return;
        }
        // Must come first: the upload messages and files read below are filled in by this call.
        collector.collectBySelf();
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        body.addFormDataPart("field", collector.getField().getName());
        body.addFormDataPart("code", String.valueOf(collector.getField().getCode()));
        body.addFormDataPart("severity", mSeverity);
        addFields(body, collector.getReportData());
        addFields(body, collector.getUploadMessages());
        for (File file : collector.getUploadFiles()) {
            addFile(body, file);
        }
        Request request = new Request.Builder().url(ReportManager.getRadomHost() + "log_agent/report")
                .post(body.build()).build();
        // A new client per report; the execute below blocks the calling thread for up to 15 s to
        // connect and 60 s per read.
        OkHttpClient client = new OkHttpClient.Builder().connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS).build();
        Response response = null;
        try {
            response = client.newCall(request).execute();
            if (!response.isSuccessful()) {
                LOG.e("Reporter : send fail, HTTP " + response.code());
            }
        } catch (IOException e) {
            LOG.e("Reporter : send fail", e);
        } finally {
            if (response != null) {
                // Closing the response releases its connection even when the status was an error.
                response.close();
            }
        }
    }

    private static void addFields(MultipartBody.Builder body, Map<String, String> fields) {
        // A null map adds nothing; null keys are skipped and null values are sent as empty
        // strings.
        if (fields == null) {
            return;
        }
        for (Map.Entry<String, String> entry : fields.entrySet()) {
            if (entry.getKey() != null) {
                body.addFormDataPart(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
            }
        }
    }

    private static void addFile(MultipartBody.Builder body, File file) {
        // Directories are walked recursively, and each regular file becomes its own "file" part
        // named by its file name. Directories that cannot be listed and paths that do not exist
        // are skipped.
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    addFile(body, child);
                }
            }
        } else if (file.isFile()) {
            body.addFormDataPart("file", file.getName(), RequestBody.create(OCTET, file));
        }
    }
}
