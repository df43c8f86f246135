package com.torbedor.iReader.app;

/**
 * Sizes in pixels for this screen's density, and shared keys.
 */
public class CONSTANT {

    public static final int DP_1 = dp(1);
    public static final int DP_2 = dp(2);
    public static final int DP_4 = dp(4);
    public static final int DP_6 = dp(6);
    public static final int DP_8 = dp(8);
    public static final int DP_11 = dp(11);
    public static final int DP_12 = dp(12);
    public static final int DP_20 = dp(20);
    public static final int DP_24 = dp(24);

    /** Extra line spacing of 12sp text: a quarter of the text size. */
    public static final int DP_LINE_SPACE_12 = dp(3);

    /** SPHelper key: how often the app has been started (1, then 2 for every later start). */
    public static final String IREADER_RUN_TIMES = "ireader_run_times";

    private CONSTANT() {
    }

    private static int dp(float dp) {
        return (int) (dp * APP.getResources().getDisplayMetrics().density + 0.5f);
    }
}
