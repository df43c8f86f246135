/*
 * Tracks which first-run guides are due, using boolean preference flags that are set to true once
 * a guide is shown.
 */
package guide;

import com.torbedor.iReader.DB.SPHelperTemp;

/**
 * 新手引导：每个引导（GuideUI里的key）只展示一次，展示后GuideUI把key记为true
 */
public class GuideHelper {

    /** 本机已经为哪个版本准备过引导 */
    private static final String KEY_GUIDE_VERSION = "guide_version";
    private static final String[] GUIDE_KEYS = {"GuideReadCenter", "GuideReadMusic", "GuideBookshelfSlide"};

    public static boolean needShowGuide(String key) {
        // A key never written counts as not yet shown.
        return !SPHelperTemp.getInstance().getBoolean(key, false);
    }

    /**
     * 新用户：所有引导都要展示一次
     */
    public static void showGuide() {
        // Removing the three flags makes needShowGuide return true for each of them again.
        for (String key : GUIDE_KEYS) {
            SPHelperTemp.getInstance().removeKey(key);
        }
    }

    /**
     * 老用户升级：记下当前版本，引导不再重复展示
     */
    public static void updateVersion(String version) {
        SPHelperTemp.getInstance().setString(KEY_GUIDE_VERSION, version);
    }
}
