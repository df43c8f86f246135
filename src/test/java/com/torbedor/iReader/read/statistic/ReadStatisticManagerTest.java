package com.torbedor.iReader.read.statistic;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.Looper;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.statistic.bean.ReadCountInfo;
import com.torbedor.iReader.server.AppServer;
import com.torbedor.iReader.tools.BASE64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.time.Duration;

import app.readcount.ReadCountDao;

/**
 * A page shown for more than a second marks the percents of the chapter it covers, both ends
 * included, and a pause stores them through the count table.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ReadStatisticManagerTest {

    @Test
    public void aPageReadLongEnoughMarksItsPercents() {
        AppServer.start();
        APP.setmAppContext(RuntimeEnvironment.getApplication());

        ReadStatisticManager manager = new ReadStatisticManager(ReadStatisticManager.TYPE_BOOK, 8001, 2, 0.10f, 0.125f, null);
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        manager.onPause();

        ReadCountInfo stored = ReadCountDao.getInstance().queryInfo(ReadStatisticManager.TYPE_BOOK, 8001, PluginRely.getUserName(), 2);
        byte[] bits = BASE64.decode(stored.mData);
        // percents 10, 11 and 12 are bits 2 to 4 of byte 1, counted from its highest bit
        assertEquals(0x38, bits[1] & 0xFF);
        assertEquals(0, bits[0]);
        assertEquals(0, bits[2]);
    }
}
