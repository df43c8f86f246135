/*
 * Sets up a device with mounted external storage and free space, signs a visitor in, and records
 * book 4002 for them on the server. It places a random 16 KiB chapter where the server serves it
 * and a one-byte header where the app looks for the book. It then calls chapFee for chapter 2 and
 * waits for the observer. Finally it checks that the stored chapter matches byte for byte and that
 * the observer got a failure carrying a DrmResultInfo with code 30001.
 */
package com.torbedor.iReader.core.serializedEpub.task;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.core.serializedEpub.bean.DrmResultInfo;
import com.torbedor.iReader.server.AppServer;
import com.torbedor.iReader.server.ServerCalls;
import com.torbedor.iReader.task.serial.TaskObservable;
import com.torbedor.iReader.task.serial.TaskObserver;
import com.torbedor.iReader.tools.SDCARD;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

/**
 * A chapter of a bought online book, asked for through ReadOrderTaskDispatcher.chapFee: the
 * server's order sends it to ChapDownloadTask, which stores the chapter file; its licence is
 * refused, so the observer is told of the failure.
 */
@RunWith(RobolectricTestRunner.class)
public class ChapterDownloadTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppServer.start();
    }

    @Test
    public void boughtChapterIsStoredAndTheRefusedLicenceFailsIt() throws Exception {
        // A device with a mounted card and room on it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Gives the storage folder 100000 blocks with 50000 free and 50000 available, so the card
        // reports room.
        ShadowStatFs.registerStats(new File(SDCARD.getStorageDir()), 100000, 50000, 50000);
        String user = ServerCalls.signInVisitor();
        // Records book 4002, named book4002, under the signed-in visitor on the server before the
        // chapter is ordered.
        ServerCalls.fetch(URL.URL_BASE_PHP + "/stand-in/asset?usr=" + user + "&bookId=4002&name=book4002", null);
        byte[] chapter = new byte[16 * 1024];
        // A fixed seed makes the chapter bytes the same on every run; the stored file is compared
        // against this array.
        new Random(5).nextBytes(chapter);
        // The served file sits under the server's folder property and is named by book and
        // chapter, here 4002_2.epub.
        File served = new File(System.getProperty(AppServer.FOLDER_PROPERTY), "chapters/4002_2.epub");
        served.getParentFile().mkdirs();
        Files.write(served.toPath(), chapter);
        // The book's header is already on the device.
        File header = new File(PATH.getSerializedEpubBookDir(4002) + PATH.getRealSerializedepubBookName("book4002"));
        header.getParentFile().mkdirs();
        Files.write(header.toPath(), new byte[] {1});

        // Slot 0 gets the finished flag and slot 1 the data. The wait below ends once slot 0 is
        // set, even to false.
        final Object[] told = new Object[2];
        ReadOrderTaskDispatcher.getInstance().chapFee(4002, 2, new TaskObserver() {
            @Override
            public void update(TaskObservable observable, boolean finished, Object data) {
                told[0] = finished;
                told[1] = data;
            }
        }, true);
        ServerCalls.waitUntil(() -> told[0] != null);

        // The chapter is on disk even though the task reports a failure, so the download step
        // completed before the refusal.
        assertArrayEquals(chapter, Files.readAllBytes(new File(PATH.getSerializedEpubChapPathName(4002, 2)).toPath()));
        assertEquals(Boolean.FALSE, told[0]);
        assertTrue(told[1] instanceof DrmResultInfo);
        assertEquals(30001, ((DrmResultInfo) told[1]).code);
    }
}
