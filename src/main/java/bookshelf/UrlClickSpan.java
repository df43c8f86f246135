/*
 * Clickable text span created by BookShelfUtil.buildNameLinks. On click it opens its stored URL
 * through DyncEnterManager from the current activity, and does nothing when no activity is
 * current.
 */
package bookshelf;

import android.view.View;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.plugin.dync.DyncEnterManager;
import com.torbedor.iReader.ui.view.widget.ClickableSpanWithPress;

final class UrlClickSpan extends ClickableSpanWithPress {
    final String url;
    UrlClickSpan(int switchColor, String url) {
        super(switchColor);
        this.url = url;
    }

    public void onClick(View widget) {
        if (APP.getCurrActivity() == null) {
            return;
        }
        DyncEnterManager.startActivityOrFragment(APP.getCurrActivity(), this.url, null);
    }
}
