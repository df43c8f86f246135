package com.torbedor.iReader.tools;

import android.util.Base64;

/**
 * Base64 without line breaks.
 */
public class BASE64 {

    public static String encode(byte[] data) {
        if (data == null) {
            return null;
        }
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    /** The bytes of the text; null if it is not Base64. */
    public static byte[] decode(String str) {
        if (str == null) {
            return null;
        }
        try {
            return Base64.decode(str, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            LOG.e(e);
            return null;
        }
    }
}
