package com.torbedor.iReader.Slide;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/**
 * The side menu's config: with none from the server, the start (StartupTasks) loads the one that
 * the app ships (assets/slide_config.xml) through SlideParser.
 */
@RunWith(RobolectricTestRunner.class)
public class SlideDataManagerTest {

    @Test
    public void shippedConfigGivesTheMenu() {
        ArrayList<SlideLine> lines = SlideDataManager.getInstance().getData();

        assertEquals(1, lines.size());
        assertEquals("消息", lines.get(0).getRow(0).mName);
        assertEquals("page://main/MessageFragment", lines.get(0).getRow(0).mURL);
    }
}
