/*
 * Starts the shelf through AppRunner, then feeds a DrmTimeStampListener a failed HTTP event whose
 * text carries a certificate validation error, as from the helper's time request. Robolectric's
 * AlertDialog tracking shows which dialog appeared. GlobalFieldRely's bookshelf flag is read while
 * the dialog shows and again after its positive button closes it.
 */
package com.torbedor.iReader.core.drm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.torbedor.iReader.plugin.GlobalFieldRely;
import com.torbedor.iReader.server.AppServer;
import com.torbedor.net.HttpChannel;
import com.vellelor.iReader.AppRunner;
import com.vellelor.iReaderFree.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

/**
 * The global dialog: when the DRM clock refresh fails on the server's certificate, the screen in
 * front shows the SSL warning once; the shelf counts it as a dialog showing until it is closed.
 */
@RunWith(RobolectricTestRunner.class)
public class SslErrorDialogTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppServer.start();
    }

    @Test
    public void certificateFailureOfTheClockShowsTheWarningOnce() throws Exception {
        Activity shelf = new AppRunner().start(Duration.ofSeconds(3));
        DRMHelper helper = new DRMHelper();
        // The listener is built on a helper whose request channel is the same object passed as the
        // event source below.
        helper.timeStampRequest = new HttpChannel();
        DrmTimeStampListener listener = new DrmTimeStampListener(helper, true);
        // The error text holds an SSLHandshakeException wrapping a certificate path validation
        // failure.
        String error = "performRequest error:javax.net.ssl.SSLHandshakeException: "
                + "com.android.org.bouncycastle.jce.exception.ExtCertPathValidatorException: Could not validate certificate";

        // The event is sent with type 0 and the error text. Idling the main looper lets the dialog
        // shown from there appear.
        listener.onHttpEvent(helper.timeStampRequest, 0, error);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(shelf.getString(R.string.global_dialog_ssl_title), shadowOf(dialog).getTitle().toString());
        assertTrue(GlobalFieldRely.isShowingDialogOnBookshelf());

        // A second identical failure must not open another dialog: the latest dialog is still the
        // first one.
        listener.onHttpEvent(helper.timeStampRequest, 0, error);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(dialog, ShadowAlertDialog.getLatestAlertDialog());

        // Clicking the positive button closes the dialog and clears the bookshelf flag.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(GlobalFieldRely.isShowingDialogOnBookshelf());
    }
}
