/*
 * Reads layout and orientation flags from the shared reading config and offers two small value
 * helpers.
 */
package app.reader.helper;

import android.text.TextUtils;

import com.torbedor.iReader.read.Config.ConfigMgr;

public class ReaderConfigUtil {

    /**
     * 是否是竖排
     */
    public static boolean isVerticalLayout() {
        return ConfigMgr.getInstance().getReadConfig().mIsVLayout;
    }

    /**
     * 是否是横屏
     */
    public static boolean isLandscape() {
        // True only when mScreenDirection is exactly 1.
        return ConfigMgr.getInstance().getReadConfig().mScreenDirection == 1;
    }

    /**
     * null, “”和“0”这时候就为true
     */
    public static boolean isEmptyOrZero(String value) {
        // "0.0" and " 0" are not treated as zero.
        if (TextUtils.isEmpty(value) || value.equals("0")) {
            return true;
        }
        return false;
    }

    /**
     * 根据bookType返回name 5,24
     */
    public static String bookTypeName(int bookType) {
        // Any type other than 5 or 24 maps to "other".
        switch (bookType) {
            case 5:
                return "epub";
            case 24:
                return "zyepub";
            default:
                return "other";
        }
    }


}
