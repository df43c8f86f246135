/*
 * Checks that FileCache, given the newest of four ".a" files, deletes the two with the oldest
 * modification times and keeps the newer two and a file of another suffix.
 */
package com.torbedor.iReader.voice.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;

/**
 * Album info files are capped: past the limit the least recently written go, other files stay.
 */
public class FileCacheTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void deletesTheOldestPastTheLimit() throws Exception {
        File[] infos = new File[4];
        for (int i = 0; i < infos.length; i++) {
            infos[i] = folder.newFile(i + "_bk.a");
            // Times of 1,000,000 to 4,000,000 ms make index order the age order, so infos[0] is
            // the oldest.
            infos[i].setLastModified(1000000L * (i + 1));
        }
        File other = folder.newFile("0_playtasker.i");
        // Older than every ".a" file, so its survival shows that age alone does not pick what
        // check deletes.
        other.setLastModified(1L);

        new FileCache(infos[3], ".a", 3, 2).check();

        assertFalse(infos[0].exists());
        assertFalse(infos[1].exists());
        assertTrue(infos[2].exists());
        assertTrue(infos[3].exists());
        assertTrue(other.exists());

        // A second check on the trimmed folder deletes nothing more; the minus one leaves out the
        // other file.
        new FileCache(infos[3], ".a", 3, 2).check();
        assertEquals(2, folder.getRoot().listFiles().length - 1);
    }
}
