package com.torbedor.iReader.Platform.Collection;

import com.torbedor.iReader.server.AppServer;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Reads what the server stand-in logged at one of its collector paths (its file logs_PATH.log,
 * served under /files/).
 */
public class ServerLog {

    /** Waits up to 10 s for a record holding text at path (e.g. "/ndlog/report"). */
    public static boolean waitFor(String path, String text) throws Exception {
        String url = AppServer.start() + "/files/logs" + path.replace('/', '_') + ".log";
        OkHttpClient client = new OkHttpClient();
        for (int i = 0; i < 100; i++) {
            try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
                if (response.isSuccessful() && response.body().string().contains(text)) {
                    return true;
                }
            }
            Thread.sleep(100);
        }
        return false;
    }
}
