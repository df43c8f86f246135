package readstat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;

import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.statistic.bean.ReadCountInfo;
import com.torbedor.iReader.read.statistic.bean.ReadTimeInfo;
import com.torbedor.iReader.server.AppServer;
import com.torbedor.iReader.server.ServerCalls;
import com.torbedor.iReader.tools.BASE64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import app.readcount.ReadCountDao;
import app.readcount.ReadTimeDao;
import app.readtime.ReadStatTracker;

/**
 * The shelf refreshes the reading statistics: the words read and the minutes read that are stored
 * on the device go to the server, which adds the minutes to the book's reading time; once it has
 * them the rows are gone. It runs in the app as it starts: the upload
 * asks the network state of the app's own context (APP.getAppContext()).
 */
@RunWith(RobolectricTestRunner.class)
public class ReadStatManagerTest {

    @Test
    public void storedCountsAreUploadedAndCleared() throws Exception {
        AppServer.start();
        APP.setmAppContext(RuntimeEnvironment.getApplication());
        ServerCalls.signInVisitor();
        String user = PluginRely.getUserName();

        ReadCountInfo info = new ReadCountInfo();
        info.mType = ReadStatTracker.TYPE_BOOK;
        info.mUserName = user;
        info.mBookId = 7001;
        info.mChapId = 3;
        info.mChapWordCount = 2000;
        byte[] bits = new byte[13];
        bits[0] = (byte) 0xFF; // the first 8% of the chapter read
        info.mData = BASE64.encode(bits);
        ReadCountDao.getInstance().insertInfo(info);
        assertNotNull(ReadCountDao.getInstance().queryBookIds(ReadStatTracker.TYPE_BOOK, user));
        // 25 minutes read on a day: a bit a minute
        ReadTimeInfo day = new ReadTimeInfo();
        day.mType = ReadStatTracker.TYPE_BOOK;
        day.mUserName = user;
        day.mBookId = 7001;
        day.mFormatDate = "20261201";
        byte[] minutes = new byte[180];
        Arrays.fill(minutes, 60, 63, (byte) 0xFF);
        minutes[63] = 1;
        day.mData = BASE64.encode(minutes);
        ReadTimeDao.getInstance().addInfo(day);

        ReadStatManager.getInstance().refreshStats();

        for (int i = 0; i < 100 && (ReadCountDao.getInstance().queryBookIds(ReadStatTracker.TYPE_BOOK, user) != null
                || ReadTimeDao.getInstance().countRecords(ReadStatTracker.TYPE_BOOK, 7001, user) > 0); i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        assertNull(ReadCountDao.getInstance().queryBookIds(ReadStatTracker.TYPE_BOOK, user));
        assertEquals(0, ReadTimeDao.getInstance().countRecords(ReadStatTracker.TYPE_BOOK, 7001, user));
        // the server's total of the book, as ReadStatTracker asks it (URL_READ_TIME)
        String total = ServerCalls.fetchText(URL.URL_READ_TIME, ("bookId=7001&userName=" + user).getBytes(StandardCharsets.UTF_8));
        assertEquals(25, JSON.parseObject(total).getIntValue("body"));
    }
}
