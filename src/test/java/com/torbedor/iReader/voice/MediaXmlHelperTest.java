/*
 * Parses album chapter XML with MediaXmlHelper.pareChaptersXml. It checks the id, title, duration,
 * sizes and free flag read from each cp element. It also checks that an album with no cp element
 * is rejected with a JSONException.
 */
package com.torbedor.iReader.voice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.torbedor.iReader.voice.entity.MediaChapterItem;

import org.json.JSONException;
import org.junit.Test;

import java.util.List;

/**
 * An album's chapter list read from its XML: free chapters first, durations in milliseconds.
 */
public class MediaXmlHelperTest {

    @Test
    public void readsChaptersAndMarksTheFreeOnes() throws Exception {
        // Only the first chapter has size fields. Its duration of 90 seconds comes back from
        // getDuration as 90000 milliseconds.
        String xml = "<album><cp><chapterId>11</chapterId><title>One</title><duration>90</duration>"
                + "<size_32>0</size_32><size_128>4096</size_128></cp>"
                + "<cp><chapterId>12</chapterId><title>Two</title><duration>60</duration></cp></album>";
        // The second argument is the count of free chapters from the start: with 1, only the first
        // chapter is marked free.
        List<MediaChapterItem> chapters = MediaXmlHelper.pareChaptersXml(xml, 1);
        assertEquals(2, chapters.size());
        assertEquals(11, chapters.get(0).mChapterId);
        assertEquals("One", chapters.get(0).mChapterName);
        assertEquals(90000, chapters.get(0).getDuration());
        assertEquals(0, chapters.get(0).size_32);
        assertEquals(4096, chapters.get(0).size_128);
        assertTrue(chapters.get(0).mIsFree);
        assertFalse(chapters.get(1).mIsFree);
    }

    @Test
    public void anAlbumWithoutChaptersIsAnError() throws Exception {
        try {
            // An album with zero chapters fails with JSONException even though the input is XML.
            MediaXmlHelper.pareChaptersXml("<album></album>", 0);
            fail();
        } catch (JSONException e) {
            // expected
        }
    }
}
