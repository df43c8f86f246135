package com.torbedor.iReader.app;

import java.util.ArrayList;
import java.util.List;

/**
 * Registry of the screens that follow app-wide switches: the night mode (every ActivityBase) and
 * the use of the book's own fonts in epub books (the reader). Observers are notified in the order
 * they registered; notify from the main thread.
 */
public class GlobalObserver {

    public interface NightChangeObserver {
        void onNightChanged();
    }

    public interface EpubFontSwitchObserver {
        void onEpubFontSwitchRefresh(boolean isEpubFont);
    }

    private static final GlobalObserver sInstance = new GlobalObserver();

    private final List<NightChangeObserver> mNightObservers = new ArrayList<NightChangeObserver>();
    private final List<EpubFontSwitchObserver> mEpubFontObservers = new ArrayList<EpubFontSwitchObserver>();

    private GlobalObserver() {
    }

    public static GlobalObserver getInstance() {
        return sInstance;
    }

    public synchronized void registerNightChangeObserver(NightChangeObserver observer) {
        if (observer != null && !mNightObservers.contains(observer)) {
            mNightObservers.add(observer);
        }
    }

    public synchronized void unRegisterNightChangeObserver(NightChangeObserver observer) {
        mNightObservers.remove(observer);
    }

    public synchronized void registerEpubFontSwitchObserver(EpubFontSwitchObserver observer) {
        if (observer != null && !mEpubFontObservers.contains(observer)) {
            mEpubFontObservers.add(observer);
        }
    }

    public synchronized void unRegisterEpubFontSwitchObserver(EpubFontSwitchObserver observer) {
        mEpubFontObservers.remove(observer);
    }

    /**
     * Tells every registered screen that the night mode was switched. An observer may unregister
     * itself while being notified.
     */
    public void notifyNightChanged() {
        List<NightChangeObserver> observers;
        synchronized (this) {
            observers = new ArrayList<NightChangeObserver>(mNightObservers);
        }
        for (NightChangeObserver observer : observers) {
            observer.onNightChanged();
        }
    }

    public void notifyEpubFontSwitch(boolean isEpubFont) {
        List<EpubFontSwitchObserver> observers;
        synchronized (this) {
            observers = new ArrayList<EpubFontSwitchObserver>(mEpubFontObservers);
        }
        for (EpubFontSwitchObserver observer : observers) {
            observer.onEpubFontSwitchRefresh(isEpubFont);
        }
    }
}
