/*
 * Runs an apk download through DownloadApkService against the AppServer folder and waits for the
 * install request. The temp file is seeded with 30000 zero bytes and the served apk is 96 KB of
 * seeded random bytes, so the finished file is checked in two parts. Its head must still be the
 * kept zeros and its tail the served bytes from offset 30000. The test polls the main looper until
 * any activity start appears, then expects an ACTION_VIEW of the final file.
 */
package com.torbedor.iReader.fileDownload.apk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.torbedor.iReader.core.download.Download;
import com.torbedor.iReader.fileDownload.FileDownloadImpl;
import com.torbedor.iReader.fileDownload.FileDownloadInfor;
import com.torbedor.iReader.fileDownload.FileDownloadManager;
import com.torbedor.iReader.fileDownload.FileInforExt;
import com.torbedor.iReader.server.AppServer;
import com.torbedor.iReader.tools.SDCARD;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;

/**
 * A tap on an apk's download button (DownloadApkService) fetches it from the server stand-in,
 * resuming after the bytes already in its temp file, and on finish asks the system to install it.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadApkServiceTest {
    @Rule
    public TemporaryFolder mTmp = new TemporaryFolder();

    @BeforeClass
    public static void startServer() throws Exception {
        AppServer.start();
    }

    @Test
    public void tapResumesTheApkDownloadAndInstallsIt() throws Exception {
        byte[] apk = new byte[96 * 1024];
        new Random(3).nextBytes(apk);
        // Written under apk/ in the served folder, so it is fetched from /files/apk/plugin.apk
        // under the base URL, the address the info below is given.
        File served = new File(System.getProperty(AppServer.FOLDER_PROPERTY), "apk/plugin.apk");
        served.getParentFile().mkdirs();
        Files.write(served.toPath(), apk);

        Application app = RuntimeEnvironment.getApplication();
        String path = new File(mTmp.getRoot(), "plugin.apk").getAbsolutePath();
        FileDownloadInfor info = new FileDownloadInfor(FileDownloadInfor.PROPERTY_TYPE_APK, path,
                System.getProperty(AppServer.PROPERTY) + "/files/apk/plugin.apk", "", "plugin.apk", "1M", 1, "plugin", true);
        info.mFileInforExt = new FileInforExt();
        info.mFileInforExt.add("", "com.example.plugin", "1.0", 1, true, false, false);
        // 30000 bytes were fetched before; they are kept, only the rest is asked for
        byte[] kept = new byte[30000];
        Files.write(new File(info.mDownload_INFO.mTmpFilePath).toPath(), kept);
        // Puts back the app's own listener on the shared manager, since another test class in the
        // same JVM may have left its own there.
        FileDownloadManager.getInstance().setUIDownloadListener(new FileDownloadImpl());
        // a card with room (DownloadApkService checks the free space first)
        ShadowStatFs.registerStats(new File(SDCARD.getStorageDir()), 100000, 50000, 50000);

        // This call is what starts the download in this test. The loop below waits for its end.
        DownloadApkService.pause(app, info);

        // Looked up right after the call, so the manager must already hold an entry for this path.
        FileDownloadInfor task = FileDownloadManager.getInstance().getProperty(path);
        long end = System.currentTimeMillis() + 10000;
        Intent install = null;
        // Stops at the first started activity or after 10 seconds. If nothing started, install
        // stays null and the later getAction call throws.
        while (install == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            install = shadowOf(app).getNextStartedActivity();
        }

        assertEquals(Download.STATUS_FINISH, task.mDownload_INFO.downloadStatus);
        byte[] got = Files.readAllBytes(new File(path).toPath());
        // The first 30000 bytes must be the kept zeros and the rest must be the apk from offset
        // 30000 on.
        assertArrayEquals(kept, Arrays.copyOf(got, kept.length));
        assertArrayEquals(Arrays.copyOfRange(apk, kept.length, apk.length), Arrays.copyOfRange(got, kept.length, got.length));
        assertFalse(new File(info.mDownload_INFO.mTmpFilePath).exists());
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(Uri.fromFile(new File(path)), install.getData());
    }
}
