/*
 * Builds a DownloadInfo for chapter 3 of book 4001 that points at a file the local server serves,
 * runs a DrmTokenTask on it with an observer, and waits until the observer is told. It checks the
 * two steps apart. The chapter file on disk must equal the served bytes. The task must end with
 * finished false, a DrmResultInfo with code 30001, and no file at the chapter's DRM path.
 */
package com.torbedor.iReader.core.serializedEpub.task;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.core.drm.DRMUtil;
import com.torbedor.iReader.core.serializedEpub.bean.DownloadInfo;
import com.torbedor.iReader.core.serializedEpub.bean.DrmResultInfo;
import com.torbedor.iReader.server.AppServer;
import com.torbedor.iReader.server.ServerCalls;
import com.torbedor.iReader.task.serial.TaskObservable;
import com.torbedor.iReader.task.serial.TaskObserver;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

/**
 * An online book's chapter: DrmTokenTask fetches the chapter file from the server stand-in, then
 * asks for its licence, which the stand-in refuses: the task fails with the server's answer and
 * writes no licence file.
 */
@RunWith(RobolectricTestRunner.class)
public class DrmTokenTaskTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppServer.start();
    }

    @Test
    public void chapterDownloadsAndTheRefusedLicenceFailsTheTask() throws Exception {
        // 20 KiB of bytes from a fixed seed, written where the server serves files and fetched
        // back through the /files/chapters URL built from the server's address property.
        byte[] chapter = new byte[20 * 1024];
        new Random(9).nextBytes(chapter);
        File served = new File(System.getProperty(AppServer.FOLDER_PROPERTY), "chapters/4001_3.epub");
        served.getParentFile().mkdirs();
        Files.write(served.toPath(), chapter);
        DownloadInfo info = new DownloadInfo();
        info.bookId = 4001;
        info.chapterId = 3;
        info.bookName = "book";
        info.downloadUrl = System.getProperty(AppServer.PROPERTY) + "/files/chapters/4001_3.epub";

        // Slot 0 holds the finished flag and slot 1 the data. Waiting on slot 0 works because a
        // Boolean object is stored even when it is false.
        final Object[] told = new Object[2];
        DrmTokenTask task = new DrmTokenTask(info);
        task.addObserver(new TaskObserver() {
            @Override
            public void update(TaskObservable observable, boolean finished, Object data) {
                told[0] = finished;
                told[1] = data;
            }
        });
        task.execute();
        // waitUntil polls until the observer has been called, whether the task ran on this thread
        // or another.
        ServerCalls.waitUntil(() -> told[0] != null);

        // This is the path where chapter 3 of book 4001 is stored, and it must hold the served
        // bytes unchanged.
        String path = PATH.getSerializedEpubChapPathName(4001, 3);
        assertArrayEquals(chapter, Files.readAllBytes(new File(path).toPath()));
        assertEquals(Boolean.FALSE, told[0]);
        assertTrue(told[1] instanceof DrmResultInfo);
        assertEquals(30001, ((DrmResultInfo) told[1]).code);
        assertFalse(new File(DRMUtil.getSerializedEpubDrmExpandPath(4001, 3)).exists());
    }
}
