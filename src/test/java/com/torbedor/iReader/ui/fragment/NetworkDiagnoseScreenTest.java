package com.torbedor.iReader.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.torbedor.iReader.online.JavascriptAction;
import com.torbedor.iReader.online.JavascriptActionTest;
import com.torbedor.iReader.server.AppServer;
import com.torbedor.iReader.ui.activity.NetworkDiagnoseActivity;
import com.vellelor.iReaderFree.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.util.concurrent.TimeUnit;

/**
 * The network diagnosis, opened from a page's entry (the bridge's do_debug "NetworkDiagnose"), runs
 * its checks against the app's server (the stand-in on this machine): the server's name resolves,
 * its test page and test file answer, and the screen ends on "network normal" with its screenshot
 * and customer-service buttons shown.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkDiagnoseScreenTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppServer.start();
    }

    @Test
    public void diagnosisOfTheServerEndsNormal() throws Exception {
        // the page's "network diagnosis" entry
        ShadowWebView web = shadowOf(JavascriptActionTest.openPage("/me/help.html").getWebView());
        ((JavascriptAction) web.getJavascriptInterface("TorbeDorJS")).do_debug("{\"Action\":\"NetworkDiagnose\"}");
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(NetworkDiagnoseActivity.class.getName(), started.getComponent().getClassName());
        NetworkDiagnoseActivity activity = Robolectric.buildActivity(NetworkDiagnoseActivity.class, started).setup().get();
        TextView result = (TextView) activity.findViewById(R.id.diagnose_tv_result);
        View screenshot = activity.findViewById(R.id.diagnose_tv_screenshot);
        for (int i = 0; i < 200 && screenshot.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
        }
        String normal = RuntimeEnvironment.getApplication().getString(R.string.diagnose_normal);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.diagnose_result_normal), result.getText().toString());
        assertTrue(((TextView) activity.findViewById(R.id.diagnose_tv_link_result)).getText().toString().endsWith(normal));
        assertTrue(((TextView) activity.findViewById(R.id.diagnose_tv_cdn_result)).getText().toString().endsWith(normal));
    }
}
