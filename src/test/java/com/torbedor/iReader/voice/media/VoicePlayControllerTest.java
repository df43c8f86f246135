/*
 * Drives VoiceService with intents and checks the singleton VoicePlayController and its current
 * ChapterBean. A 300-second silent AAC file is written where the controller looks for chapter 7 of
 * book 100. Play, pause, seek, speed, resume and stop are then sent in that order, each with a
 * higher start id. Idling the main looper for ten seconds advances the position while playing and
 * leaves it unchanged while paused.
 */
package com.torbedor.iReader.voice.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.torbedor.iReader.service.VoiceService;
import com.torbedor.iReader.voice.entity.ChapterBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.time.Duration;

/**
 * Play, pause, seek and speed sent to VoiceService reach the player, and the chapter keeps its
 * progress.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class VoicePlayControllerTest {

    /**
     * The chapter goes in as the "task" extra only when one is given, since play without a task
     * means resume.
     */
    private static Intent command(String action, ChapterBean task) {
        Intent intent = new Intent(action);
        if (task != null) {
            intent.putExtra("task", task);
        }
        return intent;
    }

    @Test
    public void playPauseSeekSpeedKeepProgress() throws Exception {
        ChapterBean chapter = new ChapterBean();
        chapter.mBookId = 100;
        chapter.mChapterId = 7;
        // 300 seconds, written as (300 * 1000 + 127) / 128 = 2344 frames of 128 ms each, so a
        // ten-second play and a seek to 120 stay inside the chapter.
        AudioFiles.writeAac(new File(VoicePlayController.getAudioPath(chapter)), 300);

        VoiceService service = Robolectric.buildService(VoiceService.class).create().get();
        VoicePlayController controller = VoicePlayController.getInstance();

        service.onStartCommand(command(VoiceService.ACTION_PLAY, chapter), 0, 1);
        assertTrue(controller.isPlaying());
        // Ten seconds of main-looper time count as ten seconds of playback, checked to within one
        // second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        ChapterBean current = controller.getCurrentChapter();
        // mDuration is in seconds and matches the 300 seconds written.
        assertEquals(300, current.mDuration);
        assertEquals(10, current.mPosition, 1);

        service.onStartCommand(command(VoiceService.ACTION_PAUSE, null), 0, 2);
        assertFalse(controller.isPlaying());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // Another ten seconds while paused leave the position where it stopped.
        assertEquals(10, current.mPosition, 1);

        // The seek is sent as a separate ChapterBean naming the same book and chapter with the
        // target position; the controller's current chapter is what gets checked.
        ChapterBean seek = new ChapterBean();
        seek.mBookId = 100;
        seek.mChapterId = 7;
        seek.mPosition = 120;
        service.onStartCommand(command(VoiceService.ACTION_SEEK_BY, seek), 0, 3);
        assertEquals(120, current.mPosition);
        // percent is position over duration: 120 / 300 = 0.4.
        assertEquals(0.4F, current.percent, 0.001F);

        Intent speed = command(VoiceService.ACTION_SPEED, null);
        speed.putExtra("speed", 1.5F);
        service.onStartCommand(speed, 0, 4);
        // The speed is compared with zero tolerance, so the controller must keep the exact value
        // sent.
        assertEquals(1.5F, controller.getSpeed(), 0.0F);

        // play without a task resumes the chapter where it was
        service.onStartCommand(command(VoiceService.ACTION_PLAY, null), 0, 5);
        assertTrue(controller.isPlaying());
        // Resuming keeps position 120, checked right after the command and before any idling.
        assertEquals(120, current.mPosition);

        service.onStartCommand(command(VoiceService.ACTION_STOP, null), 0, 6);
        assertFalse(controller.isPlaying());
    }
}
