package com.torbedor.iReader.ui.presenter;

/**
 * A presenter that can load its plugin again after a failure.
 */
public interface PluginPresenter {

    /** action: the step that failed (plugin info, download or install). */
    void loadPlugin(String action);
}
