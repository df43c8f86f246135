package autoscroll;

import android.app.Activity;

import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.guide.function.ui.GuideUI;

/**
 * What lies over the reading page and takes its keys and touches while it runs: auto reading
 * (the engine moves the page on by itself) and the guide laid over the page the first time a book
 * is read (the read-center guide of GuideUI). Back or a touch ends it.
 */
public class AutoScrollController {

    private final GuideUI mGuide = new GuideUI();
    private core mCore;

    public void show(Activity activity) {
        mGuide.showGuideReaderCenter(activity);
    }

    /**
     * Turns auto reading on in the engine; the page moves on once the engine is resumed (the
     * auto-scroll panel suspends it while it is open).
     */
    public void start(core layoutCore) {
        mCore = layoutCore;
        mCore.mIsAutoScrolling = true;
    }

    public boolean isRunning() {
        return mGuide.isShowing() || mCore != null && mCore.mIsAutoScrolling;
    }

    public boolean isActive() {
        return isRunning();
    }

    /** Closes the guide when it shows, else ends auto reading. */
    public void stop() {
        if (mGuide.isShowing()) {
            mGuide.dismiss();
        } else if (mCore != null) {
            mCore.onStopAutoScroll();
        }
    }
}
