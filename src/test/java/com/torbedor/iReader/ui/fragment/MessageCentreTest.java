/*
 * Opens a page of the local server in ActivityOnline, then calls the page's JavaScript bridge as
 * the page's link would. The test checks that the message centre lands on top of the activity's
 * page stack with tabs and a menu in its toolbar.
 */
package com.torbedor.iReader.ui.fragment;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.online.JavascriptAction;
import com.torbedor.iReader.online.ui.ActivityOnline;
import com.torbedor.iReader.plugin.dync.DyncEnterManager;
import com.torbedor.iReader.read.ui.ReaderViews;
import com.torbedor.iReader.server.AppServer;
import com.torbedor.iReader.toolbar.ZYToolbar;
import com.torbedor.iReader.ui.view.widget.slidingBar.SlidingTabStrip;
import com.torbedor.read.iReader.plugin.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The message centre, opened from a page's link (the bridge's goOnline): its title bar holds the
 * tabs and the menu.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageCentreTest {

    @After
    public void tearDown() {
        // Clears the app's current activity so the one made here does not carry over into the next
        // test.
        APP.setCurrActivity(null);
    }

    @Test
    public void pageLinkOpensTheMessageCentreWithItsTitleBar() throws Exception {
        AppServer.start();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityOnline.class);
        intent.putExtra("url", URL.URL_SERVER + "/me.html");
        ActivityOnline activity = Robolectric.buildActivity(ActivityOnline.class, intent).setup().get();
        WebFragment page = (WebFragment) activity.getCoverFragmentManager().getTopFragment();
        // The bridge object that the web view exposes to pages under the name TorbeDorJS.
        JavascriptAction js = (JavascriptAction) shadowOf(page.getWebView()).getJavascriptInterface("TorbeDorJS");

        // WindowType 2 with an address from makePageUrl opens that page as a fragment on this
        // activity's own page stack.
        js.goOnline("{\"WindowType\":2,\"Data\":{\"ActionURL\":\"" + DyncEnterManager.makePageUrl("MessageFragment") + "\"}}");
        // The page opens through posted work, so the main looper has to run before the top
        // fragment is read.
        shadowOf(Looper.getMainLooper()).idle();

        MessageFragment centre = (MessageFragment) activity.getCoverFragmentManager().getTopFragment();
        ZYToolbar bar = ReaderViews.find(centre.getView(), ZYToolbar.class);
        assertNotNull(ReaderViews.find(bar, SlidingTabStrip.class));
        assertTrue(bar.getMenu().findItem(R.id.menu_message_more).isVisible());
    }
}
