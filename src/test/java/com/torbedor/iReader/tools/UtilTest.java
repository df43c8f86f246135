/*
 * Checks Util's URL-parameter, cache-encoding, colour and input helpers on fixed values, under
 * Robolectric so the android.graphics.Color calls run.
 */
package com.torbedor.iReader.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.LinkedHashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UtilTest {

    @Test
    public void urlParametersAreReadSortedAndAppended() {
        // Percent escapes are decoded as UTF-8, the #top fragment is dropped and a key without a
        // value maps to "".
        Map<String, String> params = Util.convertUrl2Map("https://h/p?usr=i%E4%B8%AD&bid=12&empty=#top");
        assertEquals("i中", params.get("usr"));
        assertEquals("12", params.get("bid"));
        assertEquals("", params.get("empty"));

        Map<String, String> post = new LinkedHashMap<>();
        post.put("timestamp", "9");
        post.put("data", "a b");
        post.put("usr", "u1");
        // Keys are sorted by name and values are left as they are; getUrledParamStr instead keeps
        // insertion order, leaves out the named key usr and encodes the space as +.
        assertEquals("data=a b&timestamp=9&usr=u1", Util.getSortedParamStr(post));
        assertEquals("timestamp=9&data=a+b", Util.getUrledParamStr(post, "usr"));
        // An & is used when the address already has a ?, otherwise a ?.
        assertEquals("u?a=1&type=2", Util.pinUrlParam("u?a=1", "type=2"));
        assertEquals("u?type=2", Util.pinUrlParam("u", "type=2"));
    }

    @Test
    public void theCacheEncodingIsItsOwnInverse() {
        String json = "{\"url\":\"http://x/y\",\"msg\":\"书架 backup\"}";
        String sealed = Util.encrypt(json);
        assertNotEquals(json, sealed);
        assertFalse(sealed.contains("\"url\""));
        // Encrypting twice gives back the input, so the same call also decodes.
        assertEquals(json, Util.encrypt(sealed));
    }

    @Test
    public void coloursKeepHueThroughHslAndTakeANewAlpha() {
        float[] hsl = new float[3];
        int color = Color.rgb(232, 85, 77);
        Util.rgb2hsl(color, hsl);
        assertEquals(color, Util.hsl2rgb(hsl[0], hsl[1], hsl[2]));
        // toHexString gives ffe8554d, and its first two digits are replaced by 7F; the short ff00
        // is padded to 00ff00 before CC goes in front.
        assertEquals("7Fe8554d", Util.colorChangeAlpha(Integer.toHexString(color), "7F"));
        assertEquals("CC00ff00", Util.colorChangeAlpha("ff00", "CC"));
    }

    @Test
    public void quickClicksWithinTheWindowAreFlagged() {
        // The first call is not flagged; the next one, with 10000, comes right after it and is.
        assertFalse(Util.inQuickClick(0));
        assertTrue(Util.inQuickClick(10000));
        assertEquals(0, Util.convertStr2Int("x"));
        assertTrue(Util.isPhoneNumber("13800138000"));
        assertFalse(Util.isPhoneNumber("23800138000"));
        // The / and ? are removed from the book name.
        assertEquals("ab", Util.getClearBookName("a/b?"));
    }
}
