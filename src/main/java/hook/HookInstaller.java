/*
 * Copies the host app's own resources, class loader and package name from the base context onto
 * the application object.
 */
package hook;

import android.content.Context;
import android.content.ContextWrapper;

import com.torbedor.iReader.app.IreaderApplication;

/**
 * 应用 attachBaseContext 时安装插件框架所需的挂接: 记下宿主自己的资源、类加载器和包名
 * (插件资源找不到时回退到它们，插件类加载器以宿主的为父)。
 */
public class HookInstaller {

    private HookInstaller() {
    }

    public static void install(Context context) {
        // Other contexts are ignored, and a missing base context leaves the fields unset.
        if (!(context instanceof IreaderApplication)) {
            return;
        }
        IreaderApplication app = (IreaderApplication) context;
        Context base = ((ContextWrapper) context).getBaseContext();
        if (base == null) {
            return;
        }
        // Each value is filled only while still null, so repeated calls keep the first values.
        if (app.mHostResources == null) {
            app.mHostResources = base.getResources();
        }
        if (app.mHostClassLoader == null) {
            app.mHostClassLoader = base.getClassLoader();
        }
        if (app.mHostPackageName == null) {
            app.mHostPackageName = base.getPackageName();
        }
    }
}
