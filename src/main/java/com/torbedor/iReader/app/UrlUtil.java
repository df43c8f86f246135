package com.torbedor.iReader.app;

import android.text.TextUtils;

/**
 * Puts a fee or web page URL into the form a WebView loads and resolves against: trimmed, with a
 * lower-case scheme, and with http:// in front when it has no scheme.
 */
public class UrlUtil {

    private UrlUtil() {
    }

    public static String formatUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        url = url.trim();
        int schemeEnd = url.indexOf("://");
        if (schemeEnd <= 0) {
            return "http://" + url;
        }
        String scheme = url.substring(0, schemeEnd);
        for (int i = 0; i < scheme.length(); i++) {
            if (!Character.isLetterOrDigit(scheme.charAt(i)) && "+-.".indexOf(scheme.charAt(i)) < 0) {
                return "http://" + url;
            }
        }
        return scheme.toLowerCase() + url.substring(schemeEnd);
    }
}
