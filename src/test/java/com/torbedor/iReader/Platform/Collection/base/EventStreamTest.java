/*
 * Writes a JSON line through EncryptOutputStream into a file, then checks that the raw bytes do
 * not contain the plain text. It reads the file back through DecryptInputStream byte by byte and
 * expects exactly the original bytes.
 */
package com.torbedor.iReader.Platform.Collection.base;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EventStreamTest {

    @Test
    public void eventLogIsStoredScrambledAndReadBack() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File log = new File(context.getFilesDir(), "event.log");
        byte[] text = "{\"event\":\"open_book\"}".getBytes("UTF-8");
        // try-with-resources closes the stream before the file is read, so every written byte has
        // reached the file.
        try (OutputStream out = new EncryptOutputStream(new FileOutputStream(log))) {
            out.write(text);
        }
        assertFalse(new String(Files.readAllBytes(log.toPath()), "UTF-8").contains("open_book"));
        ByteArrayOutputStream back = new ByteArrayOutputStream();
        try (InputStream in = new DecryptInputStream(new FileInputStream(log))) {
            // read returns -1 only at the end of the stream; every other value is one decoded
            // byte.
            for (int b; (b = in.read()) != -1; ) back.write(b);
        }
        assertArrayEquals(text, back.toByteArray());
    }
}
