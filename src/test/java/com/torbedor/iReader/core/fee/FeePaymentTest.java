package com.torbedor.iReader.core.fee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.online.JavascriptAction;
import com.torbedor.iReader.online.ui.ActivityOnline;
import com.torbedor.iReader.read.ui.ReaderViews;
import com.torbedor.iReader.server.AppServer;
import com.torbedor.iReader.ui.fragment.WebFragment;
import com.vellelor.iReaderFree.R;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Payment from a store page: the page's recharge command goes through JSPayProtocol to a payment
 * channel (FeeSMS2), which hands the order to the billing stand-in. The stand-in never takes a
 * payment, so the page is told the payment failed and no fee result is recorded. The order page
 * itself (ActivityFee) is not supported in this mode: a screen refuses to open it.
 */
@RunWith(RobolectricTestRunner.class)
public class FeePaymentTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppServer.start();
    }

    /** The screens of this test stay open; later tests must not take them for the current one. */
    @After
    public void tearDown() {
        APP.setCurrActivity(null);
    }

    @Test
    public void rechargeThroughChannelStaysUnpaid() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        Intent intent = new Intent(app, ActivityOnline.class);
        intent.putExtra("url", URL.URL_SERVER + "/store/recharge.html");
        ActivityOnline store = Robolectric.buildActivity(ActivityOnline.class, intent).setup().get();
        WebFragment page = (WebFragment) store.getCoverFragmentManager().getTopFragment();
        JavascriptAction js = (JavascriptAction) shadowOf(page.getWebView()).getJavascriptInterface("TorbeDorJS");

        js.do_command("{\"Action\":\"recharge\",\"Data\":{\"ChargingType\":\"sms2\",\"Charging\":{\"OrderInfo\":\"order-7\"}}}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:smsSendConfirm(false)", shadowOf(page.getWebView()).getLastLoadedUrl());
        assertFalse(FeeManager.getInstance().hasFeeResult());

        js.do_command("{\"Action\":\"showOrder\",\"Data\":{\"url\":\"" + URL.URL_CHAP_FEE + "7\"}}");
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(store).getNextStartedActivity());
        assertEquals(app.getString(R.string.tips_not_support_order), ReaderViews.toastText());
    }
}
