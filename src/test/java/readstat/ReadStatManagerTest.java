package readstat;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;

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

import app.readcount.ReadCountDao;
import app.readtime.ReadStatTracker;

/**
 * The shelf refreshes the reading statistics: the words read that are stored on the device go to
 * the server, and once it has them the rows are gone. It runs in the app as it starts: the upload
 * asks the network state of the app's own context (APP.getAppContext()).
 */
@RunWith(RobolectricTestRunner.class)
public class ReadStatManagerTest {

    @Test
    public void storedCountsAreUploadedAndCleared() throws Exception {
        AppServer.start();
        APP.setmAppContext(RuntimeEnvironment.getApplication());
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

        ReadStatManager.getInstance().refreshStats();

        for (int i = 0; i < 100 && ReadCountDao.getInstance().queryBookIds(ReadStatTracker.TYPE_BOOK, user) != null; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        assertNull(ReadCountDao.getInstance().queryBookIds(ReadStatTracker.TYPE_BOOK, user));
    }
}
