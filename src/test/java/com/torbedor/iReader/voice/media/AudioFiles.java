package com.torbedor.iReader.voice.media;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/** Audio that tests hand the player: silent AAC frames (ADTS, 8000 Hz, 128 ms each). */
public final class AudioFiles {
    private AudioFiles() {
    }

    /** Writes an AAC stream at least seconds long (1024 samples a frame: 128 ms). */
    public static void writeAac(File file, int seconds) throws IOException {
        // header: sync, MPEG-4 without CRC; AAC LC, 8000 Hz (index 11), mono; frame length 8; one raw block
        byte[] frame = {(byte) 0xFF, (byte) 0xF1, (byte) 0x6C, (byte) 0x40, (byte) 0x01, (byte) 0x1F, (byte) 0xFC, 0};
        int frames = (seconds * 1000 + 127) / 128;
        byte[] data = new byte[frames * frame.length];
        for (int i = 0; i < frames; i++) {
            System.arraycopy(frame, 0, data, i * frame.length, frame.length);
        }
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), data);
    }
}
