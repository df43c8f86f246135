/*
 * getFontName resets the kept results and maps the whole file. It then finds the table directory
 * of the single font, or of the first font in a collection, and notes where 'name' and 'cmap'
 * start and which outline tables are non-empty. Next it counts mapped characters and returns the
 * family name. The count and outline flag are instance fields, so they belong to the last call,
 * and a caller reads them after getFontName on the same object.
 */
package com.torbedor.iReader.read.Font;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;

/**
 * Reads a TrueType/OpenType font file, or the first font of a TrueType collection (.ttc): its
 * family name from the 'name' table (the simplified Chinese name when it has one, else the US
 * English one, else the first), how many characters its Unicode 'cmap' maps to glyphs, and
 * whether it carries glyph outlines ('glyf' with 'loca', or 'CFF '). getFontName reads the file;
 * getFontCount and isFontGlyphsValide answer for the file read last.
 */
public class TTCFont {
    private long mFontCount;
    private boolean mGlyphsValid;

    public String getFontName(String path) throws FontException {
        // Reset first so a failing file leaves count 0 and no outlines, instead of the previous
        // file's values.
        mFontCount = 0;
        mGlyphsValid = false;
        try (RandomAccessFile file = new RandomAccessFile(path, "r"); FileChannel channel = file.getChannel()) {
            // ByteBuffer reads big-endian by default, the byte order fonts use; every read is
            // absolute, so the position never moves.
            ByteBuffer buf = channel.map(FileChannel.MapMode.READ_ONLY, 0, channel.size());
            int font = 0;
            // Only the first entry of the collection's offset list, at byte 12, is read.
            if (buf.getInt(0) == 0x74746366) { // 'ttcf'
                font = buf.getInt(12);
            }
            int numTables = buf.getShort(font + 4) & 0xffff;
            int name = -1;
            int cmap = -1;
            boolean glyf = false;
            boolean loca = false;
            boolean cff = false;
            for (int i = 0; i < numTables; i++) {
                // Records are 16 bytes each from byte 12: tag, checksum, offset, length. For
                // example, table 2 of a plain font starts at byte 44.
                int rec = font + 12 + 16 * i;
                // ISO_8859_1 turns each byte into one char, so the four-byte tags, including "CFF
                // " with its space, compare exactly.
                String tag = new String(new byte[]{buf.get(rec), buf.get(rec + 1), buf.get(rec + 2), buf.get(rec + 3)},
                        StandardCharsets.ISO_8859_1);
                int offset = buf.getInt(rec + 8);
                int length = buf.getInt(rec + 12);
                if (tag.equals("name")) {
                    name = offset;
                } else if (tag.equals("cmap")) {
                    cmap = offset;
                } else if (tag.equals("glyf")) {
                    // A zero-length table counts as absent; when a tag repeats, its last record
                    // wins.
                    glyf = length > 0;
                } else if (tag.equals("loca")) {
                    loca = length > 0;
                } else if (tag.equals("CFF ")) {
                    cff = length > 0;
                }
            }
            if (name < 0) {
                throw new FontException("no name table in " + path);
            }
            mGlyphsValid = (glyf && loca) || cff;
            if (cmap >= 0) {
                mFontCount = countMapped(buf, cmap);
            }
            return familyName(buf, name);
        } catch (IOException e) {
            throw new FontException("cannot read " + path, e);
        } catch (IndexOutOfBoundsException | BufferUnderflowException e) {
            throw new FontException("not a font: " + path, e);
        }
    }

    public long getFontCount() {
        return mFontCount;
    }

    public boolean isFontGlyphsValide() {
        return mGlyphsValid;
    }

    /** Name id 1 (family): 0x0804 (Chinese, PRC) first, then 0x0409 (English, US), then any. */
    private static String familyName(ByteBuffer buf, int table) {
        // Name header: format, record count, then where the strings start; 12-byte records follow
        // from byte 6.
        int count = buf.getShort(table + 2) & 0xffff;
        int strings = table + (buf.getShort(table + 4) & 0xffff);
        String chinese = null;
        String english = null;
        String any = null;
        for (int i = 0; i < count; i++) {
            int rec = table + 6 + 12 * i;
            int platform = buf.getShort(rec) & 0xffff;
            int language = buf.getShort(rec + 4) & 0xffff;
            int nameId = buf.getShort(rec + 6) & 0xffff;
            if (nameId != 1) {
                continue;
            }
            byte[] raw = new byte[buf.getShort(rec + 8) & 0xffff];
            int at = strings + (buf.getShort(rec + 10) & 0xffff);
            for (int k = 0; k < raw.length; k++) {
                raw[k] = buf.get(at + k);
            }
            // Platform 1 strings are read one byte per char; all other platforms are read as
            // UTF-16 big-endian.
            String value = platform == 1 ? new String(raw, StandardCharsets.ISO_8859_1) : new String(raw, StandardCharsets.UTF_16BE);
            if (platform == 3 && language == 0x0804) {
                chinese = value;
            } else if (platform == 3 && language == 0x0409) {
                english = value;
            } else if (any == null) {
                any = value;
            }
        }
        // Null when the table has no family record. Repeated Chinese or English records keep the
        // last one; the fallback keeps the first.
        return chinese != null ? chinese : english != null ? english : any;
    }

    /** Characters the Unicode subtable maps to a glyph other than 0: format 12 when present, else 4. */
    private static long countMapped(ByteBuffer buf, int table) {
        // Encoding records are 8 bytes each from byte 4, and each holds a subtable offset counted
        // from the start of cmap.
        int count = buf.getShort(table + 2) & 0xffff;
        int format4 = -1;
        for (int i = 0; i < count; i++) {
            int rec = table + 4 + 8 * i;
            int platform = buf.getShort(rec) & 0xffff;
            int encoding = buf.getShort(rec + 2) & 0xffff;
            int sub = table + buf.getInt(rec + 4);
            int format = buf.getShort(sub) & 0xffff;
            // A matching format 12 subtable returns at once; among format 4 subtables, the last
            // match is kept.
            if (format == 12 && (platform == 0 || (platform == 3 && encoding == 10))) {
                long mapped = 0;
                long groups = buf.getInt(sub + 12) & 0xffffffffL;
                for (long g = 0; g < groups; g++) {
                    int at = (int) (sub + 16 + 12 * g);
                    long start = buf.getInt(at) & 0xffffffffL;
                    long end = buf.getInt(at + 4) & 0xffffffffL;
                    long glyph = buf.getInt(at + 8) & 0xffffffffL;
                    // A group maps end - start + 1 codes to consecutive glyphs, so only its first
                    // code can land on glyph 0. For example, 0x41..0x43 starting at glyph 5 counts
                    // 3, and starting at glyph 0 counts 2.
                    mapped += end - start + 1 - (glyph == 0 ? 1 : 0);
                }
                return mapped;
            }
            if (format == 4 && (platform == 0 || (platform == 3 && encoding == 1))) {
                format4 = sub;
            }
        }
        if (format4 < 0) {
            return 0;
        }
        // Four arrays of segX2 bytes follow from byte 14, with a 2-byte pad after the end codes.
        // For example, segX2 = 8 puts them at 14, 24, 32 and 40.
        int segX2 = buf.getShort(format4 + 6) & 0xffff;
        int ends = format4 + 14;
        int starts = ends + segX2 + 2;
        int deltas = starts + segX2;
        int rangeOffsets = deltas + segX2;
        long mapped = 0;
        for (int s = 0; s < segX2 / 2; s++) {
            int end = buf.getShort(ends + 2 * s) & 0xffff;
            int start = buf.getShort(starts + 2 * s) & 0xffff;
            // idDelta is signed, so it is not masked.
            int delta = buf.getShort(deltas + 2 * s);
            int rangeOffset = buf.getShort(rangeOffsets + 2 * s) & 0xffff;
            // Code 0xFFFF, the end of the closing segment, is never counted.
            for (int c = start; c <= end && c != 0xffff; c++) {
                int glyph;
                if (rangeOffset == 0) {
                    // Adding and masking wraps modulo 65536; for example, code 0x41 with delta -29
                    // gives glyph 36.
                    glyph = (c + delta) & 0xffff;
                } else {
                    // idRangeOffset counts bytes from its own slot into the glyph array.
                    int at = rangeOffsets + 2 * s + rangeOffset + 2 * (c - start);
                    glyph = buf.getShort(at) & 0xffff;
                    if (glyph != 0) {
                        glyph = (glyph + delta) & 0xffff;
                    }
                }
                if (glyph != 0) {
                    mapped++;
                }
            }
        }
        return mapped;
    }
}
