package com.torbedor.iReader.tools;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Dates as the app writes them ("yyyy-MM-dd", "yyyy-MM-dd HH:mm", ...) and the time corrected by
 * the server's clock.
 */
public class DATE {
    /** Server time minus phone time, once the server told its time. */
    private static volatile long sServerOffset;
    private static volatile boolean sHasServerTime;

    private static String format(String pattern, Date date) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }

    public static void setServerTime(long serverTime) {
        if (serverTime > 0) {
            sServerOffset = serverTime - System.currentTimeMillis();
            sHasServerTime = true;
        }
    }

    /** Now by the server's clock once it is known, else by the phone's. */
    public static long getFixedTimeStamp() {
        return System.currentTimeMillis() + (sHasServerTime ? sServerOffset : 0);
    }

    /** Today, "yyyy-MM-dd". */
    public static String getDateYMD() {
        return format("yyyy-MM-dd", new Date(getFixedTimeStamp()));
    }

    public static String getDateYMD(long time) {
        return format("yyyy-MM-dd", new Date(time));
    }

    public static String getDateYMDHM(long time) {
        return format("yyyy-MM-dd HH:mm", new Date(time));
    }

    public static String getDateYMDHMS(Date date) {
        return format("yyyy-MM-dd HH:mm:ss", date);
    }

    public static String getDateYMDHMS(long time) {
        return getDateYMDHMS(new Date(time));
    }

    /** The hour of now, 0..23, without a leading zero. */
    public static String getDateH() {
        return format("H", new Date(getFixedTimeStamp()));
    }

    /** Today as the number yyyyMMdd. */
    public static int currDate() {
        return Integer.parseInt(format("yyyyMMdd", new Date(getFixedTimeStamp())));
    }

    /** The time of "yyyy-MM-dd HH:mm:ss" (or "yyyy-MM-dd"); 0 if it can't be read. */
    public static long getDateLong(String date) {
        if (date == null) {
            return 0;
        }
        String text = date.trim();
        String pattern = text.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd";
        try {
            return new SimpleDateFormat(pattern, Locale.CHINA).parse(text).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    /**
     * Compares two "yyyy-MM-dd" dates: negative when a is earlier, 0 on the same day, positive
     * when later. A date that can't be read counts as earlier than any other.
     */
    public static int compareYMD(String a, String b) {
        long ta = getDateLong(a);
        long tb = getDateLong(b);
        return Long.compare(ta, tb);
    }

    /**
     * Whether now lies in one of the ranges "HH:mm-HH:mm" (separated by ','); a range may pass
     * midnight. No ranges means no limit.
     */
    public static boolean inThirdAdTime(String ranges) {
        if (ranges == null || ranges.trim().length() == 0) {
            return true;
        }
        Calendar now = Calendar.getInstance();
        now.setTimeInMillis(getFixedTimeStamp());
        int minute = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
        for (String range : ranges.split(",")) {
            String[] ends = range.trim().split("-");
            if (ends.length != 2) {
                continue;
            }
            int start = minuteOfDay(ends[0]);
            int end = minuteOfDay(ends[1]);
            if (start < 0 || end < 0) {
                continue;
            }
            boolean in = start <= end ? minute >= start && minute <= end : minute >= start || minute <= end;
            if (in) {
                return true;
            }
        }
        return false;
    }

    private static int minuteOfDay(String hhmm) {
        String[] parts = hhmm.trim().split(":");
        try {
            int h = Integer.parseInt(parts[0]);
            int m = parts.length > 1 ? Integer.parseInt(parts[1]) : 0;
            return h * 60 + m;
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
