/*
 * Checks three parts of the plugin layer under Robolectric. DyncEnterManager maps a page URL to
 * the fragment or activity it names, sends http links to WebFragment, and starts activities with a
 * skip flag set. A plugin that is absent reports notInstalled through its status callback, and the
 * search launcher opens ActivityOnline to download it. A plugin zip written to PluginUtil's zip
 * path is turned by install() into an installed plugin whose version comes from its meta file.
 */
package com.torbedor.iReader.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.torbedor.iReader.online.ui.ActivityOnline;
import com.torbedor.iReader.plugin.dync.DyncEnterManager;
import com.torbedor.iReader.plugin.dync.Enter;
import com.torbedor.iReader.ui.activity.ClubPlayerActivity;
import com.torbedor.iReader.ui.fragment.MessageFragment;
import com.torbedor.iReader.ui.fragment.WebFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class PluginFrameworkTest {

    @Test
    public void pageUrlIsRoutedToItsPage() {
        // A URL built by makePageUrl resolves to the fragment class it names, as a fragment entry;
        // an unknown page name gives null rather than a fallback.
        Enter enter = DyncEnterManager.queryEnterFromUrlInner(DyncEnterManager.makePageUrl("MessageFragment"), new Bundle());
        assertNotNull(enter);
        assertEquals(MessageFragment.class, enter.mEnterClass);
        assertEquals(Enter.TYPE_FRAGMENT, enter.mEnterType);
        assertNull(DyncEnterManager.queryEnterFromUrlInner("page://main/NoSuchFragment", new Bundle()));
        // A plain http URL is not a page URL and falls back to a WebFragment entry.
        assertEquals(WebFragment.class, DyncEnterManager.queryEnterFromUrlInner("http://127.0.0.1/page", new Bundle()).mEnterClass);

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertTrue(DyncEnterManager.startActivityOrFragment(activity, "page://main/ClubPlayerActivity", null));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ClubPlayerActivity.class.getName(), started.getComponent().getClassName());
        // Activities started this way carry BUNDLE_KEY_SKIP_START_ACTIVITY as true.
        assertTrue(started.getBooleanExtra(DyncEnterManager.BUNDLE_KEY_SKIP_START_ACTIVITY, false));
    }

    @Test
    public void absentPluginReportsNotInstalledAndOffersDownload() throws Exception {
        // Each test initialises PluginManager itself, because JUnit doesn't fix the order of
        // tests.
        PluginManager.init(RuntimeEnvironment.getApplication());
        assertFalse(PluginManager.isInstall("plugin_dict2"));
        DictPlugin dict = (DictPlugin) PluginFactory.createPlugin("plugin_dict2");
        dict.init();
        // With no dictionary installed, init leaves getDictData null.
        assertNull(dict.getDictData());

        // not installed: the server stand-in serves it, and another test may have installed it
        ((PluginWeb) PluginFactory.createPlugin(PluginManager.PLUGIN_BOOKSTORE)).uninstall();
        final List<String> events = new ArrayList<>();
        PluginWeb web = (PluginWeb) PluginFactory.createPlugin("pluginweb_pub_bookstore");
        // Each callback records its event name, so the test can wait for the asynchronous outcome
        // and also confirm success never fired.
        web.loadMainClass(null, new IPluginStatusCallback() {
            public void onPluginIsLoading() { events.add("loading"); }
            public void onPluginLoadFinish() { events.add("finish"); }
            public void onPlugingNotInstalled() { events.add("notInstalled"); }
            public void onPluginNotSupport() { events.add("notSupport"); }
            public void onPluginFailed() { events.add("failed"); }
            public void onSuccess(Class<?> clazz) { events.add("success"); }
        });
        // Up to 250 rounds of 20 ms, about 5 seconds, running main-looper work each round until
        // notInstalled arrives.
        for (int i = 0; i < 250 && !events.contains("notInstalled"); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(events.toString(), events.contains("notInstalled"));
        assertFalse(events.contains("success"));

        // 搜索插件不在: 打开插件下载页
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Bundle bundle = new Bundle();
        bundle.putString("keyWord", "night");
        // The call returns true even though the plugin is absent, because it starts ActivityOnline
        // with the search plugin's id.
        assertTrue(PluginFactory.launchSearchPlugin(activity, bundle, 3));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityOnline.class.getName(), started.getComponent().getClassName());
        assertEquals(PluginFactory.PLUGIN_SEARCH, started.getStringExtra("pluginId"));
    }

    @Test
    public void downloadedPluginIsInstalledAndRegistered() throws Exception {
        PluginManager.init(RuntimeEnvironment.getApplication());
        String id = "plugin_tts";
        File zip = new File(PluginUtil.getZipPath(id));
        zip.getParentFile().mkdirs();
        // The zip holds one entry, assets/plugin.meta, a JSON giving name, version 2.1, minVersion
        // and mainClass.
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
        out.putNextEntry(new ZipEntry("assets/plugin.meta"));
        out.write("{\"name\":\"plugin_tts\",\"version\":\"2.1\",\"minVersion\":\"100\",\"mainClass\":\"tts.Main\"}".getBytes("UTF-8"));
        out.closeEntry();
        out.close();

        PluginTTS tts = (PluginTTS) PluginFactory.createPlugin(id);
        assertFalse(tts.isInstall(0, false));
        assertTrue(tts.install());
        // Installing uses up the zip, so it is gone afterwards.
        assertFalse(zip.exists());
        assertEquals(2.1, PluginManager.getPluginVersion(id), 0);
        assertTrue(PluginManager.isInstall(id));
        // Version checks compare against the installed 2.1: 2.0 is met and 3.0 is not, and 2.5
        // counts as an update.
        assertTrue(tts.isInstall(2.0, false));
        assertFalse(tts.isInstall(3.0, false));
        assertTrue(tts.hasUpdate(2.5));
        assertTrue(tts.isSupportPlugin());
        // Installing puts the meta file in the plugin's folder and creates its lib folder.
        assertTrue(new File(PluginUtil.getPlugDir(id) + PluginUtil.META_FILE_NAME).exists());
        assertTrue(new File(PluginUtil.getLibFileInside(id)).isDirectory());
    }
}
