// Stand-in for the p7 device-id encryption that the app shares with its servers (the key and
// cipher live outside this tree). Here the id is only made URL-safe: URL-safe Base64 of its UTF-8
// bytes, so the parameter stays stable for one device.
package com.torbedor.iReader.app;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

public class P7Util {

    private P7Util() {
    }

    public static String encryptP7(String id) {
        if (id == null) {
            return "";
        }
        return Base64.encodeToString(id.getBytes(StandardCharsets.UTF_8),
                Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }
}
