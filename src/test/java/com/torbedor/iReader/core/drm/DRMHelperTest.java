/*
 * Runs DRMHelper against the local server. A callback records "ok" or "failed" with its text in an
 * AtomicReference, and the test polls it while idling the main looper. It then checks that the
 * stamp lies between the request time and now, and feeds it to the engine's clock through core.
 */
package com.torbedor.iReader.core.drm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.server.AppServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

/**
 * DRM time sync: DRMHelper asks the server (the stand-in) for its clock and hands the time stamp
 * to its callback, which sets the engine's DRM clock as the reader's callback does.
 */
@RunWith(RobolectricTestRunner.class)
public class DRMHelperTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppServer.start();
    }

    @Test
    public void timeStampComesFromServerClock() throws Exception {
        // Written from the callback and read by the polling loop, so an atomic holder keeps the
        // value visible across threads.
        final AtomicReference<String> result = new AtomicReference<>();
        DRMHelper drm = new DRMHelper();
        drm.setCallback(new DrmCallback() {
            @Override
            public void onSuccess(String timeStamp) {
                result.set("ok " + timeStamp);
            }

            @Override
            public void onFailure(String msg) {
                result.set("failed " + msg);
            }
        });
        long asked = System.currentTimeMillis();
        drm.requestTimeStamp(true);
        // Polls up to 100 times at 50 ms, about 5 seconds, and runs queued main-thread work each
        // round so a callback posted there gets delivered.
        for (int i = 0; i < 100 && result.get() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(result.get());
        assertTrue(result.get(), result.get().startsWith("ok "));
        String stamp = result.get().substring(3);
        long server = Long.parseLong(stamp);
        // The stamp parses as milliseconds and must fall in the window from just before the
        // request to now.
        assertTrue(server >= asked && server <= System.currentTimeMillis());

        assertEquals(0, core.setMemTime(stamp));
        // After setMemTime returns 0, the engine's time must be within 5000 ms of the server's
        // stamp.
        assertTrue(Math.abs(core.getTimeStamp() - server) < 5000);
    }
}
