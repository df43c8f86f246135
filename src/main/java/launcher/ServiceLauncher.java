/*
 * Starts the app's background services by class name through the application context. Passing
 * restart=true stops each one just before starting it again.
 */
package launcher;

import android.content.Context;
import android.content.Intent;

import com.torbedor.iReader.app.APP;

/**
 * 启动应用的后台服务(退出时 APP.killProcessWhenExit 停止它们)
 */
public class ServiceLauncher {

    /**
     * The class names are resolved inside the app's own package by Intent.setClassName.
     */
    private static final String[] SERVICES = {
            "com.torbedor.iReader.service.BackgroundService",
            "com.torbedor.iReader.service.SubscribeService"
    };

    private static final ServiceLauncher sInstance = new ServiceLauncher();

    private ServiceLauncher() {
    }

    public static ServiceLauncher getInstance() {
        return sInstance;
    }

    /**
     * @param restart 为 true 时先停止已在运行的服务再启动
     */
    public void start(boolean restart) {
        Context context = APP.getAppContext();
        if (context == null) {
            return;
        }
        for (String name : SERVICES) {
            Intent intent = new Intent();
            intent.setClassName(context, name);
            // Each service is tried on its own: an exception for one is printed, and the loop goes
            // on to the next.
            try {
                if (restart) {
                    context.stopService(intent);
                }
                context.startService(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
