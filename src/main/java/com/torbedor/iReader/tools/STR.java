package com.torbedor.iReader.tools;

/**
 * The short name some callers use for StringUtil's checks.
 */
public class STR extends StringUtil {

    /** done of total as a whole percent, e.g. onProgress(100, 50) is "50". */
    public static String onProgress(int total, int done) {
        return percentOf(done, total);
    }
}
