/*
 * Builds a TtsController while no TTS plugin is installed and checks that start leaves it stopped.
 * The sleep timer still runs on the main looper and reports to the listener. Robolectric advances
 * the looper's clock, so the 16 simulated minutes pass at once.
 */
package com.torbedor.iReader.read.Tts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Looper;
import android.widget.FrameLayout;

import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.Plug.Tts.TTSStatus;
import com.torbedor.iReader.plugin.PluginUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class TtsControllerTest {

    @Test
    public void withoutThePluginNothingIsReadAndTheTimerStillCountsDown() {
        Context context = RuntimeEnvironment.getApplication();
        // no plugin_tts on the device (another test may have installed one where the app keeps its files)
        PluginUtil.deleteDirectory(new File(PluginUtil.getPlugDir(TtsController.PLUGIN_ID)));
        TtsController tts = new TtsController(context, new LayoutCore(new FrameLayout(context)), null);
        // Holds the last value passed to onTimeoutChanged; -1 means it never fired.
        final int[] timeout = {-1};
        tts.setStatusListener(new TtsListener() {
            public void onStatusChanged(TTSStatus stat) { }
            public void onShowTtsWindow() { }
            public void onHideTtsWindow() { }
            public void onChapterChanged() { }
            public void onPageChanged() { }
            public void onTtsModeChanged(int language) { }
            public void onTimeoutChanged(int time) { timeout[0] = time; }
        });

        // plugin_tts is not installed: start only offers it.
        tts.start();
        assertFalse(tts.isPlaying());
        assertTrue(tts.isInStatus(TTSStatus.Stop));

        tts.setTimeout(15);
        assertEquals(15, timeout[0]);
        // After 14 of the 15 minutes getTimeout still reports the full 15; two more minutes bring
        // it to 0.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(14));
        assertEquals(15, tts.getTimeout());
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        assertEquals(0, tts.getTimeout());
    }
}
