package autoscroll;

import android.app.Activity;

import com.torbedor.iReader.guide.function.ui.GuideUI;

/**
 * The guide laid over the page the first time a book is read (the read-center guide of GuideUI).
 * While it shows it takes the keys: back closes it.
 */
public class AutoScrollController {

    private final GuideUI mGuide = new GuideUI();

    public void show(Activity activity) {
        mGuide.showGuideReaderCenter(activity);
    }

    public boolean isRunning() {
        return mGuide.isShowing();
    }

    public boolean isActive() {
        return mGuide.isShowing();
    }

    public void stop() {
        mGuide.dismiss();
    }
}
