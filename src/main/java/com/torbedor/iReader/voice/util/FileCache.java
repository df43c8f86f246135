/*
 * Trims a directory by deleting its oldest files of one extension once their count passes a limit;
 * each call to check() rescans the directory from scratch.
 */
package com.torbedor.iReader.voice.util;

import java.io.File;
import java.io.FileFilter;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Caps the files of one kind (by extension) in the directory of a file: past maxCount, the
 * deleteCount least recently written go.
 */
public class FileCache {

    private final File mDir;
    private final String mExtension;
    private final int mMaxCount;
    private final int mDeleteCount;

    public FileCache(File file, String extension, int maxCount, int deleteCount) {
        // A path that is not a directory, including one that does not exist yet, falls back to its
        // parent, which can be null.
        mDir = file.isDirectory() ? file : file.getParentFile();
        mExtension = extension;
        mMaxCount = maxCount;
        mDeleteCount = deleteCount;
    }

    public void check() {
        if (mDir == null) {
            return;
        }
        File[] files = mDir.listFiles(new FileFilter() {
            @Override
            public boolean accept(File f) {
                return f.isFile() && f.getName().endsWith(mExtension);
            }
        });
        // listFiles gives null for a missing or unreadable directory. Example: maxCount 10 and
        // deleteCount 3 with 11 files deletes 3, leaving 8 rather than 10.
        if (files == null || files.length <= mMaxCount) {
            return;
        }
        // Oldest first by last-modified time, so the first deleteCount entries are the ones
        // removed.
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        // Bounded by the array length as well, so a deleteCount larger than the file count stops
        // at the last file; results of delete() are ignored.
        for (int i = 0; i < mDeleteCount && i < files.length; i++) {
            files[i].delete();
        }
    }
}
