package com.torbedor.iReader.service;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.IBinder;
import android.view.View;
import android.view.ViewGroup;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.Config.Config_Read;

/**
 * Eye protection: while this service runs and the reading setting is on, every screen of the app
 * shown in front gets a warm, see-through layer over it. The layer's colour follows the setting's
 * colour temperature (Kelvin), its strength the intensity (percent) and its darkening the dim
 * (percent). Screens report with updateState when they come to the front (true) or leave it.
 */
public class ScreenFilterService extends Service {

    private static volatile boolean sRunning;

    public static void start(Context context) {
        context.startService(new Intent(context, ScreenFilterService.class));
    }

    public static void stop(Context context) {
        context.stopService(new Intent(context, ScreenFilterService.class));
    }

    public static void updateState(Activity activity, boolean inFront) {
        if (activity == null) {
            return;
        }
        Config_Read config = ConfigMgr.getInstance().getReadConfig();
        if (inFront && sRunning && config != null && config.mProtectEyes) {
            showFilter(activity, filterColor(config.mProtectEyesColor, config.mProtectEyesIntensity, config.mProtectEyesDim));
        } else {
            hideFilter(activity);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sRunning = true;
        updateState(APP.getCurrActivity(), true);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        sRunning = false;
        hideFilter(APP.getCurrActivity());
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * The layer colour: the temperature's light colour, darkened by dim percent, with intensity
     * percent as its opacity.
     */
    static int filterColor(int kelvin, int intensity, int dim) {
        int rgb = kelvinToRgb(kelvin);
        float keep = 1f - clamp(dim, 0, 100) / 100f;
        int r = Math.round(Color.red(rgb) * keep);
        int g = Math.round(Color.green(rgb) * keep);
        int b = Math.round(Color.blue(rgb) * keep);
        int alpha = Math.round(clamp(intensity, 0, 100) * 255 / 100f);
        return Color.argb(alpha, r, g, b);
    }

    /**
     * Colour of black-body light at this temperature (1000 K to 40000 K), after the usual curve
     * fit of the Planckian locus in sRGB.
     */
    static int kelvinToRgb(int kelvin) {
        double t = clamp(kelvin, 1000, 40000) / 100.0;
        double r;
        double g;
        double b;
        if (t <= 66) {
            r = 255;
            g = 99.4708025861 * Math.log(t) - 161.1195681661;
            b = t <= 19 ? 0 : 138.5177312231 * Math.log(t - 10) - 305.0447927307;
        } else {
            r = 329.698727446 * Math.pow(t - 60, -0.1332047592);
            g = 288.1221695283 * Math.pow(t - 60, -0.0755148492);
            b = 255;
        }
        return Color.rgb(clamp((int) Math.round(r), 0, 255), clamp((int) Math.round(g), 0, 255),
                clamp((int) Math.round(b), 0, 255));
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    private static void showFilter(Activity activity, int color) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        View layer = decor.findViewWithTag(ScreenFilterService.class);
        if (layer == null) {
            layer = new View(activity);
            layer.setTag(ScreenFilterService.class);
            layer.setClickable(false);
            layer.setFocusable(false);
            layer.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            decor.addView(layer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        layer.setBackgroundColor(color);
    }

    private static void hideFilter(Activity activity) {
        if (activity == null || activity.getWindow() == null) {
            return;
        }
        View decor = activity.getWindow().peekDecorView();
        if (!(decor instanceof ViewGroup)) {
            return;
        }
        View layer = decor.findViewWithTag(ScreenFilterService.class);
        if (layer != null) {
            ((ViewGroup) decor).removeView(layer);
        }
    }
}
