package com.torbedor.iReader.tools;

/**
 * String checks and small formatters.
 */
public class StringUtil {

    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }

    /** Null, empty or only white space. */
    public static boolean isBlank(CharSequence str) {
        if (str == null) {
            return true;
        }
        for (int i = 0; i < str.length(); i++) {
            if (!Character.isWhitespace(str.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /** Null, empty, or the text "null" that a server or a JSON field gives for a missing value. */
    public static boolean isEmptyNull(String str) {
        return str == null || str.length() == 0 || "null".equalsIgnoreCase(str.trim());
    }

    public static boolean isEmptyOrNull(String str) {
        return isEmptyNull(str);
    }

    /** A value worth keeping: not blank and not "null". */
    public static boolean isValid(String str) {
        return !isBlank(str) && !isEmptyNull(str);
    }

    /** Whether text holds a Chinese (CJK ideograph) character. */
    public static boolean isChinese(String text) {
        if (text == null) {
            return false;
        }
        for (int i = 0; i < text.length(); i++) {
            Character.UnicodeBlock block = Character.UnicodeBlock.of(text.charAt(i));
            if (block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
                    || block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
                    || block == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS) {
                return true;
            }
        }
        return false;
    }

    /** The number of latin letters a-z, A-Z in text. */
    public static int countEnglishChars(String text) {
        if (text == null) {
            return 0;
        }
        int count = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) {
                count++;
            }
        }
        return count;
    }

    /**
     * part of total as a whole percent, "0" when total is not positive, at most "100".
     * e.g. percentOf(5, 20) is "25".
     */
    public static String percentOf(int part, int total) {
        if (total <= 0 || part <= 0) {
            return "0";
        }
        long percent = (long) part * 100 / total;
        return String.valueOf(Math.min(percent, 100));
    }

    /** A dotted IPv4 address such as 10.0.0.1: four numbers 0..255. */
    public static boolean isIpAddress(String str) {
        if (isEmpty(str)) {
            return false;
        }
        String[] parts = str.trim().split("\\.", -1);
        if (parts.length != 4) {
            return false;
        }
        for (String part : parts) {
            if (part.length() == 0 || part.length() > 3) {
                return false;
            }
            for (int i = 0; i < part.length(); i++) {
                if (!Character.isDigit(part.charAt(i))) {
                    return false;
                }
            }
            if (Integer.parseInt(part) > 255) {
                return false;
            }
        }
        return true;
    }
}
