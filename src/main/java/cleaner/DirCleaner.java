package cleaner;

import com.torbedor.iReader.tools.FILE;

import java.io.File;

/**
 * Empties a directory, e.g. the cache directory when its layout changed with a version.
 */
public class DirCleaner {

    /** Deletes what dir holds; with removeDir, dir itself too. */
    public void clean(String dir, boolean removeDir) {
        if (dir == null || dir.length() == 0) {
            return;
        }
        File root = new File(dir);
        if (!root.isDirectory()) {
            return;
        }
        if (removeDir) {
            FILE.deleteDirectory(root);
            return;
        }
        File[] files = root.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            FILE.delete(f);
        }
    }
}
