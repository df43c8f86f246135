package com.vellelor.iReader;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs the app in Robolectric the way Android starts it: the Application that the manifest names
 * (Robolectric creates it), then the manifest's launcher activity; then it follows each activity
 * that the app itself starts, and prints which screen shows.
 */
public final class AppRunner {

    public final List<ActivityController<? extends Activity>> screens = new ArrayList<>();

    /** Starts the launcher activity and follows the activities the app starts, letting time pass. */
    public Activity start(Duration wait) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        grantAll(app);
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo launcher = app.getPackageManager().resolveActivity(main, 0);
        main.setClassName(app, launcher.activityInfo.name);
        open(main);
        follow(wait);
        return current();
    }

    /**
     * Hands the app a link the way the system does (a VIEW intent from a browser or another app):
     * the activity whose intent filter in the manifest takes it, then the activities the app starts.
     */
    public Activity startLink(Uri link, Duration wait) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        grantAll(app);
        Intent view = new Intent(Intent.ACTION_VIEW, link).addCategory(Intent.CATEGORY_BROWSABLE).setPackage(app.getPackageName());
        ResolveInfo target = app.getPackageManager().resolveActivity(view, PackageManager.MATCH_DEFAULT_ONLY);
        if (target == null) {
            throw new IllegalStateException("no activity of the manifest takes " + link);
        }
        view.setClassName(app, target.activityInfo.name);
        open(view);
        follow(wait);
        return current();
    }

    private static void grantAll(Application app) throws Exception {
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
    }

    /** Lets time pass on the main thread and opens each activity that the app started meanwhile. */
    public void follow(Duration wait) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        for (long left = wait.toMillis(); left >= 0; left -= 500) {
            ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS);
            shadowOf(Looper.getMainLooper()).idle();
            // Robolectric hands the newest start first; they open in the order the app started them,
            // so the last started stays on top.
            List<Intent> started = new ArrayList<>();
            for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
                started.add(0, next);
            }
            for (Intent next : started) {
                if (next.getComponent() == null) {
                    ResolveInfo target = app.getPackageManager().resolveActivity(next, 0);
                    if (target == null) continue;
                    next.setClassName(app, target.activityInfo.name);
                }
                open(next);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void open(Intent intent) throws Exception {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        screens.add(controller);
        System.out.println("screen: " + type.getName() + (controller.get().isFinishing() ? " (finished)" : ""));
    }

    /** The controller of a screen that the runner opened, or null. */
    public ActivityController<? extends Activity> screen(Activity activity) {
        for (ActivityController<? extends Activity> screen : screens) {
            if (screen.get() == activity) return screen;
        }
        return null;
    }

    /** The newest screen that is still open. */
    public Activity current() {
        for (int i = screens.size() - 1; i >= 0; i--) {
            Activity a = screens.get(i).get();
            if (!a.isFinishing() && !a.isDestroyed()) return a;
        }
        return screens.isEmpty() ? null : screens.get(screens.size() - 1).get();
    }

    /** Saves a picture of the activity's window as a PNG file. */
    public static File savePicture(Activity activity, File png) throws Exception {
        View root = activity.getWindow().getDecorView();
        int w = Math.max(root.getWidth(), 1), h = Math.max(root.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture: " + png.getAbsolutePath());
        return png;
    }
}
