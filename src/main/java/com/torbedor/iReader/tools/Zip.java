/*
 * Compresses byte arrays to gzip and back in memory, packs files into a zip archive, unpacks an
 * archive into a directory, and reads one archive entry as UTF-8 text. The gzip helpers and the
 * entry reader log any failure through LOG and return null. unzip returns false instead. ZipFiles
 * lets IOException reach the caller. Streams and archives are closed through FILE.close in finally
 * blocks.
 */
package com.torbedor.iReader.tools;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.List;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * gzip bodies and zip archives.
 */
public class Zip {
    /**
     * Size of the copy buffer; each copy loop reads up to this many bytes per call and writes back
     * only the n bytes actually read.
     */
    private static final int BUFFER_SIZE = 8192;

    /** The gzip of data; null if data is null. */
    public static byte[] gZip(byte[] data) {
        if (data == null) {
            return null;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        GZIPOutputStream out = null;
        try {
            out = new GZIPOutputStream(bytes);
            out.write(data);
            // finish writes the remaining deflated data and the gzip trailer inside the try, so a
            // failure there returns null rather than a cut-short array.
            out.finish();
        } catch (IOException e) {
            LOG.e(e);
            return null;
        } finally {
            FILE.close(out);
        }
        return bytes.toByteArray();
    }

    /** The data of a gzip; null if it is not one. */
    public static byte[] unGZip(byte[] data) {
        if (data == null) {
            return null;
        }
        GZIPInputStream in = null;
        try {
            in = new GZIPInputStream(new ByteArrayInputStream(data));
            // Building the GZIPInputStream reads the gzip header, so data that is not gzip throws
            // there and the method returns null.
            return FILE.readAll(in);
        } catch (IOException e) {
            LOG.e(e);
            return null;
        } finally {
            FILE.close(in);
        }
    }

    /** Packs the files that exist, each under its own name, into the archive zipPath. */
    public static void ZipFiles(List<String> files, String zipPath) throws IOException {
        FILE.createDirWithFile(zipPath);
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipPath));
        try {
            byte[] buf = new byte[BUFFER_SIZE];
            for (String path : files) {
                File file = new File(path);
                // Missing paths and directories are skipped without notice, so the archive can
                // hold fewer entries than the list has paths.
                if (!file.isFile()) {
                    continue;
                }
                // Entries are named by file name alone, with no folders, so two paths with the
                // same name make putNextEntry throw ZipException for a duplicate entry, and that
                // exception reaches the caller.
                out.putNextEntry(new ZipEntry(file.getName()));
                InputStream in = new FileInputStream(file);
                try {
                    int n;
                    while ((n = in.read(buf)) != -1) {
                        out.write(buf, 0, n);
                    }
                } finally {
                    FILE.close(in);
                }
                out.closeEntry();
            }
        } finally {
            FILE.close(out);
        }
    }

    /**
     * Unpacks the archive into dir (made if missing); existing files are replaced only with
     * overwrite. Whether every entry was unpacked.
     */
    public static boolean unzip(String zipPath, String dir, boolean overwrite) {
        if (!FILE.isExist(zipPath) || dir == null) {
            return false;
        }
        ZipInputStream in = null;
        try {
            in = new ZipInputStream(new FileInputStream(zipPath));
            byte[] buf = new byte[BUFFER_SIZE];
            // The trailing separator stops a sibling such as /data/out2 from passing the prefix
            // test for /data/out.
            String root = new File(dir).getCanonicalPath() + File.separator;
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                File target = new File(dir, entry.getName());
                // An entry whose resolved path lies outside dir stops the unpack with false; for
                // example, dir /data/out with entry ../x gives /data/x/. Files already written
                // stay.
                if (!(target.getCanonicalPath() + File.separator).startsWith(root)) {
                    return false;
                }
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                // Skipped entries still count as done: getNextEntry moves past their data, and the
                // result stays true.
                if (target.exists() && !overwrite) {
                    continue;
                }
                File parent = target.getParentFile();
                if (parent != null && !parent.exists()) {
                    parent.mkdirs();
                }
                FileOutputStream out = new FileOutputStream(target);
                try {
                    int n;
                    // read returns -1 at the end of the current entry, not of the archive, so this
                    // loop copies exactly one entry.
                    while ((n = in.read(buf)) != -1) {
                        out.write(buf, 0, n);
                    }
                } finally {
                    FILE.close(out);
                }
            }
            return true;
        } catch (IOException e) {
            LOG.e(e);
            return false;
        } finally {
            FILE.close(in);
        }
    }

    /**
     * The UTF-8 text of the first entry of the archive (a plugin apk) whose name is entryReg or
     * matches it as a pattern; null if there is none.
     */
    public static String unzipFileStringByRegForPlug(String zipPath, String entryReg) {
        if (!FILE.isExist(zipPath) || entryReg == null) {
            return null;
        }
        ZipFile zip = null;
        try {
            zip = new ZipFile(zipPath);
            // The exact name is tried first, so an entryReg like a.json finds that entry, even
            // though its dot would match any character as a pattern.
            ZipEntry entry = zip.getEntry(entryReg);
            if (entry == null) {
                Pattern pattern = Pattern.compile(entryReg);
                Enumeration<? extends ZipEntry> entries = zip.entries();
                while (entries.hasMoreElements()) {
                    ZipEntry e = entries.nextElement();
                    if (pattern.matcher(e.getName()).matches()) {
                        entry = e;
                        break;
                    }
                }
            }
            if (entry == null) {
                return null;
            }
            InputStream in = zip.getInputStream(entry);
            try {
                return new String(FILE.readAll(in), StandardCharsets.UTF_8);
            } finally {
                FILE.close(in);
            }
        } catch (Exception e) {
            LOG.e(e);
            return null;
        } finally {
            FILE.close(zip);
        }
    }
}
