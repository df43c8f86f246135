/*
 * Holds night-mode settings and tells, from the device's local clock hour, whether it is night.
 */
package app.reader.helper;

import com.torbedor.iReader.tools.LOG;

import java.util.Calendar;

public class NightModeHelper {

    public static final String SNACKBAR_KEY = "night_mode_snackbar_key";
    public static final int FLAG_ONE = 1;

    public static boolean enabled = true;

    /**
     * 当前时间是否处于夜晚时间段：22点到次日7点
     */
    public static boolean isNightTime() {
        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        LOG.I("isNightTime", "isNightTime hour:" + hour);
        // Hours 22, 23 and 0 through 6 return true, and hour 7 returns false, so the window ends
        // at 06:59.
        return hour >= 22 || hour < 7;
    }

    public static void init() {

    }
}
