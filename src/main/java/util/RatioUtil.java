package util;

/**
 * Ratios of counts, such as the part of a download done.
 */
public class RatioUtil {

    /** a / b, 0 when b is not positive. */
    public static double divide(double a, double b) {
        if (b <= 0) {
            return 0;
        }
        return a / b;
    }
}
