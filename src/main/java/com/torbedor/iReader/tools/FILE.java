package com.torbedor.iReader.tools;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;

/**
 * File helpers over path names. They report failure by their result (false, null, 0) and log
 * the cause; none throws.
 */
public class FILE {
    private static final int BUFFER_SIZE = 8192;

    public static boolean isExist(String pathName) {
        return pathName != null && pathName.length() > 0 && new File(pathName).exists();
    }

    public static boolean isDirExist(String dir) {
        return dir != null && dir.length() > 0 && new File(dir).isDirectory();
    }

    /** Makes dir and its parents; whether it exists afterwards. */
    public static boolean createDir(String dir) {
        if (dir == null || dir.length() == 0) {
            return false;
        }
        File file = new File(dir);
        return file.isDirectory() || file.mkdirs();
    }

    /** Makes the directories that pathName lies in, and returns pathName's File. */
    public static File createDirWithFile(String pathName) {
        File file = new File(pathName);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        return file;
    }

    /** Creates an empty file (and its directories) unless it exists. */
    public static boolean createEmptyFile(String pathName) {
        try {
            File file = createDirWithFile(pathName);
            return file.exists() || file.createNewFile();
        } catch (IOException e) {
            LOG.e(e);
            return false;
        }
    }

    /** The File of a path name, null for none. */
    private static File file(String pathName) {
        return pathName == null || pathName.length() == 0 ? null : new File(pathName);
    }

    /** Deletes a file, or a directory with what it holds. */
    public static boolean delete(String pathName) {
        return delete(file(pathName));
    }

    public static boolean delete(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        if (file.isDirectory()) {
            return deleteDirectory(file);
        }
        return file.delete();
    }

    /**
     * Deletes a file that another reader may still have open: it is renamed first, so that the
     * path is free at once even where the delete itself lags.
     */
    public static boolean deleteFileSafe(String pathName) {
        return deleteFileSafe(file(pathName));
    }

    public static boolean deleteFileSafe(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        File renamed = new File(file.getAbsolutePath() + "." + System.currentTimeMillis());
        if (file.renameTo(renamed)) {
            return renamed.delete();
        }
        return file.delete();
    }

    public static boolean deleteDirectory(String dir) {
        return deleteDirectory(file(dir));
    }

    /** Deletes dir and everything in it. */
    public static boolean deleteDirectory(File dir) {
        return deleteDirectory(dir, false);
    }

    /** Like deleteDirectory, each file going through deleteFileSafe. */
    public static boolean deleteDirectorySafe(File dir) {
        return deleteDirectory(dir, true);
    }

    private static boolean deleteDirectory(File dir, boolean safe) {
        if (dir == null || !dir.exists()) {
            return false;
        }
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isDirectory()) {
                    deleteDirectory(f, safe);
                } else if (safe) {
                    deleteFileSafe(f);
                } else {
                    f.delete();
                }
            }
        }
        return safe ? deleteFileSafe(dir) : dir.delete();
    }

    /** Deletes the files in dir (not its subdirectories), keeping dir. */
    public static void deleteFilesInDirectory(String dir) {
        if (dir == null) {
            return;
        }
        File[] files = new File(dir).listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.isFile()) {
                f.delete();
            }
        }
    }

    /** Moves src to dst, replacing dst; falls back to copy and delete across file systems. */
    public static boolean rename(String src, String dst) {
        if (src == null || dst == null) {
            return false;
        }
        File from = new File(src);
        if (!from.exists()) {
            return false;
        }
        File to = createDirWithFile(dst);
        if (to.exists() && !from.equals(to)) {
            to.delete();
        }
        if (from.renameTo(to)) {
            return true;
        }
        if (copy(src, dst)) {
            from.delete();
            return true;
        }
        return false;
    }

    /** The size of the file in bytes, 0 if there is none. */
    public static long getSize(String pathName) {
        if (pathName == null) {
            return 0;
        }
        File file = new File(pathName);
        return file.isFile() ? file.length() : 0;
    }

    /** The file's name without its directories: "/a/b/c.txt" -> "c.txt". */
    public static String getName(String pathName) {
        if (pathName == null) {
            return "";
        }
        int slash = Math.max(pathName.lastIndexOf('/'), pathName.lastIndexOf('\\'));
        return pathName.substring(slash + 1);
    }

    /** The file's name without directories and extension: "/a/b/c.txt" -> "c". */
    public static String getNameNoPostfix(String pathName) {
        String name = getName(pathName);
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    /** The extension in lower case without the dot: "/a/b/c.TXT" -> "txt"; "" if none. */
    public static String getExt(String pathName) {
        String name = getName(pathName);
        int dot = name.lastIndexOf('.');
        return dot >= 0 ? name.substring(dot + 1).toLowerCase() : "";
    }

    /** The file's text as UTF-8, null if it can't be read. */
    public static String read(String pathName) {
        byte[] data = readToByte(pathName);
        return data == null ? null : new String(data, StandardCharsets.UTF_8);
    }

    /** The file's bytes, null if it can't be read. */
    public static byte[] readToByte(String pathName) {
        if (!isExist(pathName)) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(pathName);
            return readAll(in);
        } catch (IOException e) {
            LOG.e(e);
            return null;
        } finally {
            close(in);
        }
    }

    /**
     * Reads length bytes at offset of the file into buf from bufOffset; whether all of them were
     * read.
     */
    public static boolean readData(String pathName, long offset, int length, byte[] buf, int bufOffset) {
        if (pathName == null || buf == null || bufOffset + length > buf.length) {
            return false;
        }
        RandomAccessFile file = null;
        try {
            file = new RandomAccessFile(pathName, "r");
            file.seek(offset);
            file.readFully(buf, bufOffset, length);
            return true;
        } catch (IOException e) {
            LOG.e(e);
            return false;
        } finally {
            close(file);
        }
    }

    public static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[BUFFER_SIZE];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** Writes data to the file, making its directories; whether it was written. */
    public static boolean writeFile(byte[] data, String pathName) {
        return writeFileReturnError(data, pathName) == null;
    }

    /** Writes the text as UTF-8. */
    public static boolean writeFile(String text, String pathName) {
        return text != null && writeFile(text.getBytes(StandardCharsets.UTF_8), pathName);
    }

    /** Writes what the stream holds to the file, closing the stream. */
    public static boolean writeFile(InputStream in, String pathName) {
        return copy(in, pathName);
    }

    /** Writes data to the file, making its directories; null on success, else what went wrong. */
    public static String writeFileReturnError(byte[] data, String pathName) {
        if (data == null || pathName == null) {
            return "data or path is null";
        }
        FileOutputStream out = null;
        try {
            createDirWithFile(pathName);
            out = new FileOutputStream(pathName);
            out.write(data);
            out.flush();
            return null;
        } catch (IOException e) {
            LOG.e(e);
            return e.toString();
        } finally {
            close(out);
        }
    }

    /** Copies the stream to the file, closing the stream; whether it was copied whole. */
    public static boolean copy(InputStream in, String dst) {
        if (in == null || dst == null) {
            close(in);
            return false;
        }
        FileOutputStream out = null;
        String tmp = dst + ".tmp";
        try {
            createDirWithFile(dst);
            out = new FileOutputStream(tmp);
            byte[] buf = new byte[BUFFER_SIZE];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            out.flush();
            close(out);
            out = null;
            File to = new File(dst);
            if (to.exists()) {
                to.delete();
            }
            return new File(tmp).renameTo(to);
        } catch (IOException e) {
            LOG.e(e);
            new File(tmp).delete();
            return false;
        } finally {
            close(in);
            close(out);
        }
    }

    public static boolean copy(String src, String dst) {
        if (!isExist(src)) {
            return false;
        }
        try {
            return copy(new FileInputStream(src), dst);
        } catch (IOException e) {
            LOG.e(e);
            return false;
        }
    }

    public static boolean copyFileUsingFileChannels(String src, String dst) {
        FileChannel in = null;
        FileChannel out = null;
        try {
            createDirWithFile(dst);
            in = new FileInputStream(src).getChannel();
            out = new FileOutputStream(dst).getChannel();
            long size = in.size();
            long pos = 0;
            while (pos < size) {
                pos += out.transferFrom(in, pos, size - pos);
            }
            return true;
        } catch (IOException e) {
            LOG.e(e);
            return false;
        } finally {
            close(in);
            close(out);
        }
    }

    public static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                LOG.e(e);
            }
        }
    }
}
