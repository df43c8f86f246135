package com.torbedor.iReader.app;

import android.content.Context;
import android.content.ContextWrapper;

import hook.ReflectFieldSetter;

/**
 * Sets up the resources and class loader that IreaderApplication serves, and runs the
 * application's start hooks. Without a plugin host the application serves its own resources:
 * the original resources of its base context become the current ones, and the class loader stays
 * its own. The patcher itself is the context handed to code that needs the patched application.
 */
public class ResourcePatcher extends ContextWrapper {

    public ResourcePatcher(IreaderApplication app) {
        super(app);
    }

    /**
     * Called from attachBaseContext, once the base context is attached.
     */
    public static void onAttachBaseContext(IreaderApplication app) {
        app.mOrgResources = app.getBaseContext().getResources();
        app.mClassLoader = null;
        IreaderApplication.setCurrentResources(app.mOrgResources);
        APP.setmAppContext(app);
        APP.onApplicationAttachBaseContext(app);
    }

    /**
     * Called from onCreate, after the handler of the main thread exists.
     */
    public static void onApplicationCreate(IreaderApplication app) {
        if (app.mOrgResources == null) {
            onAttachBaseContext(app);
        }
        APP.onApplicationCreated(app);
        ApplicationLifeManager.getInstance().init(app);
    }

    public static boolean setField(Object target, String fieldName, Object value) {
        return ReflectFieldSetter.setField(target, fieldName, value);
    }
}
