/*
 * Checks that the app's key-value stores stay apart and share data only where intended. Each store
 * is initialised with the application context before use. AssetStore writes are read back through
 * KeyValueDb and SPHelperBook, so those three share storage, while SPHelper and SPHelperTemp do
 * not see each other's keys. Removing a key brings back the caller's default. WebDataStore.clear
 * empties its own data and leaves a SPHelper value in place.
 */
package com.torbedor.iReader.DB;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PreferenceStoreTest {

    @Test
    public void settingsTempAndBookStoresKeepTheirValuesApart() {
        // Each store is initialised here before any of its getters or setters are called.
        SPHelper.getInstance().init(RuntimeEnvironment.getApplication());
        SPHelperTemp.getInstance().init(RuntimeEnvironment.getApplication());
        AssetStore.getInstance().init(RuntimeEnvironment.getApplication());

        SPHelper.getInstance().setString("iReader_version", "7.1");
        SPHelper.getInstance().setInt("HighlightColor", -36352);
        SPHelperTemp.getInstance().setLong("ServerDateLen", 12L);
        SPHelperTemp.getInstance().setBoolean("UPDATE_TABLE_HIGHLIGHT", true);
        AssetStore.getInstance().putLong("read_time_1", 90L);
        // mark stores a true flag under the key, which SPHelperBook then reads as a boolean.
        AssetStore.getInstance().mark("chapter_content_delete_dialog1");

        assertEquals("7.1", SPHelper.getInstance().getString("iReader_version", ""));
        assertEquals(-36352, SPHelper.getInstance().getInt("HighlightColor", 0));
        assertEquals(12L, SPHelperTemp.getInstance().getLong("ServerDateLen", 0));
        // The long written through AssetStore is read here through KeyValueDb, so both reach the
        // same data.
        assertEquals(90L, KeyValueDb.getInstance().getLong("read_time_1", 0));
        assertTrue(SPHelperBook.getInstance().getBoolean("chapter_content_delete_dialog1", false));
        // the temp store is its own file: its flags are not settings
        assertFalse(SPHelper.getInstance().getBoolean("UPDATE_TABLE_HIGHLIGHT", false));
        // A key set only in the settings store is absent from the temp store, which returns the
        // default "".
        assertEquals("", SPHelperTemp.getInstance().getString("iReader_version", ""));

        SPHelperTemp.getInstance().removeKey("ServerDateLen");
        AssetStore.getInstance().remove("read_time_1");
        // After removal each getter falls back to the default passed in, here 0.
        assertEquals(0L, SPHelperTemp.getInstance().getLong("ServerDateLen", 0));
        assertEquals(0L, AssetStore.getInstance().getLong("read_time_1", 0));
        // ideas of other readers show until the user turns them off
        assertTrue(SPHelper.getInstance().isIdeaSwitchOn());
    }

    @Test
    public void webDataIsClearedWithoutTouchingSettings() {
        SPHelper.getInstance().init(RuntimeEnvironment.getApplication());
        SPHelper.getInstance().setString("backFun", "cb");
        // put reports success with true, and get returns the stored JSON text unchanged.
        assertTrue(WebDataStore.getInstance().put("cart", "{\"n\":2}"));
        assertEquals("{\"n\":2}", WebDataStore.getInstance().get("cart", ""));

        WebDataStore.getInstance().clear();
        assertEquals("", WebDataStore.getInstance().get("cart", ""));
        // The settings key written before clear still holds "cb".
        assertEquals("cb", SPHelper.getInstance().getString("backFun", ""));
    }
}
