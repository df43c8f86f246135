package com.torbedor.iReader.tools;

import android.content.Context;

/**
 * The application context for the tool and storage classes, which start before the app's own
 * classes are set up: the process's Application as the framework holds it.
 */
public final class AppContext {
    private static volatile Context sContext;

    private AppContext() {
    }

    public static Context get() {
        Context context = sContext;
        if (context == null) {
            try {
                context = (Context) Class.forName("android.app.ActivityThread")
                        .getMethod("currentApplication").invoke(null);
            } catch (Exception e) {
                LOG.e(e);
            }
            sContext = context;
        }
        return context;
    }
}
