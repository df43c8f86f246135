/*
 * Builds a tiny TrueType font in memory, writes it to a temp file because TTCFont reads from a
 * path, and checks the family name and the count of mapped characters the reader reports. A second
 * test writes plain text under a .ttf name and expects FontException. The byte layout follows the
 * sfnt format: an offset table, a table directory, then the 'name' and 'cmap' tables at the
 * offsets the directory gives.
 */
package com.torbedor.iReader.read.Font;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class TTCFontTest {

    /** A font with only a 'name' table (English and Chinese family) and a 'cmap' mapping A-C. */
    private static byte[] tinyFont() {
        // Platform 3 name records hold UTF-16BE strings, so each character here takes two bytes
        // and "Demo" gives 8.
        byte[] en = "Demo".getBytes(StandardCharsets.UTF_16BE);
        byte[] cn = "演示".getBytes(StandardCharsets.UTF_16BE);
        // A 6-byte name header and two 12-byte name records come before the string bytes.
        int nameLen = 6 + 24 + en.length + cn.length;
        // A 4-byte cmap header, one 8-byte encoding record and a 32-byte format 4 subtable with
        // two segments.
        int cmapLen = 4 + 8 + 32;
        // The 12-byte offset table and two 16-byte directory entries end at byte 44, where the
        // directory puts the name table; cmap follows at 44 + nameLen.
        ByteBuffer b = ByteBuffer.allocate(12 + 32 + nameLen + cmapLen);
        b.putInt(0x00010000).putShort((short) 2).putShort((short) 0).putShort((short) 0).putShort((short) 0);
        b.put("name".getBytes(StandardCharsets.ISO_8859_1)).putInt(0).putInt(44).putInt(nameLen);
        b.put("cmap".getBytes(StandardCharsets.ISO_8859_1)).putInt(0).putInt(44 + nameLen).putInt(cmapLen);
        // The string storage offset of 30 is 6 + 24, so the record offsets count from just past
        // the records: English at 0, Chinese at en.length.
        b.putShort((short) 0).putShort((short) 2).putShort((short) 30);
        b.putShort((short) 3).putShort((short) 1).putShort((short) 0x0409).putShort((short) 1).putShort((short) en.length).putShort((short) 0);
        b.putShort((short) 3).putShort((short) 1).putShort((short) 0x0804).putShort((short) 1).putShort((short) cn.length).putShort((short) en.length);
        b.put(en).put(cn);
        b.putShort((short) 0).putShort((short) 1).putShort((short) 3).putShort((short) 1).putInt(12);
        b.putShort((short) 4).putShort((short) 32).putShort((short) 0).putShort((short) 4).putShort((short) 0).putShort((short) 0).putShort((short) 0);
        // Two segments: 'A' to 'C', and the closing 0xFFFF segment that format 4 requires.
        b.putShort((short) 'C').putShort((short) 0xFFFF).putShort((short) 0);
        b.putShort((short) 'A').putShort((short) 0xFFFF);
        // An idDelta of 1 - 'A' maps 'A' (65) to glyph 1, 'B' to 2 and 'C' to 3, which gives the
        // count of 3 checked below.
        b.putShort((short) (1 - 'A')).putShort((short) 1);
        b.putShort((short) 0).putShort((short) 0);
        return b.array();
    }

    @Test
    public void readsTheChineseFamilyNameAndCountsMappedCharacters() throws Exception {
        File font = File.createTempFile("tiny", ".ttf");
        font.deleteOnExit();
        Files.write(font.toPath(), tinyFont());
        TTCFont reader = new TTCFont();
        // The font carries both an English and a Chinese family name, and the reader returns the
        // Chinese one.
        assertEquals("演示", reader.getFontName(font.getPath()));
        assertEquals(3, reader.getFontCount());
        assertFalse(reader.isFontGlyphsValide());
    }

    @Test(expected = FontException.class)
    public void aFileThatIsNoFontIsRefused() throws Exception {
        File text = File.createTempFile("text", ".ttf");
        text.deleteOnExit();
        Files.write(text.toPath(), "just text".getBytes(StandardCharsets.UTF_8));
        new TTCFont().getFontName(text.getPath());
    }
}
