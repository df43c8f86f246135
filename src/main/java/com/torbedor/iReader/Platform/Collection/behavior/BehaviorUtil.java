/*
 * Builds session identifiers and per-user log file paths for behavior logging, and names the JSON
 * keys used by its configuration.
 */
package com.torbedor.iReader.Platform.Collection.behavior;

import android.annotation.SuppressLint;

import java.util.Calendar;
import java.util.Random;

public class BehaviorUtil {
    public static final String JSON_KEY_BASIC_UPLOADTIME = "uploadTime";
    public static final String JSON_KEY_BASIC_MSGSIZE = "messageSize";
    public static final String JSON_KEY_BASIC_NETWORKTYPE = "networkType";
    public static final String JSON_KEY_BASIC_RESERVEDAYS = "reserveDays";
    public static final String JSON_KEY_BASIC_UPLOADURL = "uploadUrl";
    public static final String JSON_KEY_BASIC_SLAVE = "slave";
    public static final String JSON_KEY_BASIC_MASTER = "master";
    public static final String JSON_KEY_BASIC_DATA_POINTS = "dataPoints";
    public static final String JSON_KEY_BASIC_STATIC_DATA = "staticData";
    public static final String JSON_KEY_CONNECT_ERR_DATA = "logsData";

    /**
     * Returns 18 digits: two digits each for year, month, day, hour, minute and second from the
     * local calendar, then a six-digit random suffix. For example, a time of 9:05:03 puts 090503
     * in the middle, and a random value of 42 becomes 000042.
     */
    @SuppressLint("DefaultLocale")
    static String createSeesionId() {
        Calendar currTime = Calendar.getInstance();
        int currYear = currTime.get(Calendar.YEAR);
        int currMonth = currTime.get(Calendar.MONTH) + 1;
        int currDay = currTime.get(Calendar.DAY_OF_MONTH);
        int currHour = currTime.get(Calendar.HOUR_OF_DAY);
        int currMinute = currTime.get(Calendar.MINUTE);
        int currSecond = currTime.get(Calendar.SECOND);

        // Seeding with the current millisecond means two calls in the same millisecond produce the
        // same suffix as well as the same time digits.
        Random random = new Random(System.currentTimeMillis());
        // The remainder lies in -999999..999999, so abs keeps it in 0..999999 and it always fits
        // the six-digit field.
        int randomNum = Math.abs(random.nextInt() % 1000000);

        return String.format("%02d%02d%02d%02d%02d%02d%06d",
                currYear % 100, currMonth, currDay,
                currHour, currMinute, currSecond, randomNum);
    }

    /**
     * Root is joined to the user ID with no separator, so root must already end with one; e.g.
     * "/logs/", "u1", "s9" gives "/logs/u1_s9".
     */
    static String getLogPath(String root, String userID, String seesionID) {
        return root + userID + "_" + seesionID;
    }

    /**
     * Same as the three-argument form with "_" and mark appended, e.g. "/logs/u1_s9_up".
     */
    static String getLogPath(String root, String userID, String seesionID, String mark) {
        return root + userID + "_" + seesionID + "_" + mark;
    }
}
