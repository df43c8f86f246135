/*
 * Reapplies the current day or night look: night mode comes from the reading config, the activity
 * hears it when it listens for theme changes, then the night theme manager does.
 */
package theme;

import android.app.Activity;

import com.torbedor.iReader.theme.listener.OnThemeChangedListener;
import com.torbedor.iReader.theme.loader.NightThemeManager;
import com.torbedor.iReader.read.Config.ConfigMgr;

/**
 * 把当前日夜间外观重新应用到一个Activity
 */
public class ThemeApplier {

    public static void apply(Activity activity, boolean refreshAll) {
        if (activity == null) {
            return;
        }
        boolean isNight = ConfigMgr.getInstance().getGeneralConfig().isReadNightMode();
        if (activity instanceof OnThemeChangedListener) {
            ((OnThemeChangedListener) activity).onThemeChanged(isNight);
        }
        NightThemeManager.getInstance().onThemeChanged(isNight);
    }
}
