package com.torbedor.iReader.tools;

import android.content.Context;

import java.lang.reflect.Method;

/**
 * The application context for the tool and storage classes, which start before the app's own
 * classes are set up: the process's Application as the framework holds it.
 */
public final class AppContext {
    private static Method sCurrentApplication;

    private AppContext() {
    }

    public static Context get() {
        try {
            if (sCurrentApplication == null) {
                sCurrentApplication = Class.forName("android.app.ActivityThread").getMethod("currentApplication");
            }
            return (Context) sCurrentApplication.invoke(null);
        } catch (Exception e) {
            LOG.e(e);
            return null;
        }
    }
}
