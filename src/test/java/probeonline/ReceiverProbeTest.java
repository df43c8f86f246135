package probeonline;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ReceiverProbeTest {
    @Test
    public void probe() {
        final int[] got = new int[1];
        Context c = RuntimeEnvironment.getApplication();
        c.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                got[0]++;
            }
        }, new IntentFilter("x.y.Z"));
        c.sendBroadcast(new Intent("x.y.Z"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, got[0]);
    }
}
