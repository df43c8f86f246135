package com.torbedor.iReader.bookshelf.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.preference.Preference;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.BookUrlBuilder;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.batch.ui.SelectionsFragment;
import com.torbedor.iReader.cloud3.fragment.BookNoteDetailFragment;
import com.torbedor.iReader.core.fee.FeeManager;
import com.torbedor.iReader.online.JavascriptAction;
import com.torbedor.iReader.online.ui.CustomWebView;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.ui.ReaderViews;
import com.torbedor.iReader.read.Book.BookMark;
import com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT;
import com.torbedor.iReader.read.ui.BookBrowserFragment;
import com.torbedor.iReader.read.ui.SerialBookTest;
import com.torbedor.iReader.server.AppServer;
import com.torbedor.iReader.server.ServerCalls;
import com.torbedor.iReader.service.VoiceService;
import com.torbedor.iReader.setting.ui.ActivityMySetting;
import com.torbedor.iReader.setting.ui.FragmentSetting;
import com.torbedor.iReader.ui.activity.NetworkDiagnoseActivity;
import com.torbedor.iReader.ui.fragment.MessageFragment;
import com.torbedor.iReader.ui.fragment.RefundFragment;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.uploadicon.UploadIconUtil;
import com.torbedor.iReader.voice.media.AudioFiles;
import com.torbedor.iReader.voice.media.VoicePlayController;
import com.torbedor.read.iReader.plugin.bookstore.ClubPlayerFragment;
import com.vellelor.iReader.AppRunner;
import com.vellelor.iReaderFree.R;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The store and me tabs: a tap on the tab loads its page from the server stand-in; each link of
 * the page, run through the tab's JS bridge as its onclick runs it, opens its screen with the data
 * that the link carried.
 */
@RunWith(RobolectricTestRunner.class)
public class TabPagesTest {

    /**
     * Started once for the whole class; the tests then write their books and albums into its
     * folder.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        AppServer.start();
    }

    /**
     * Tests open the database and back sets the shelf as the current activity, so both are undone
     * after each test.
     */
    @After
    public void tearDown() {
        APP.setCurrActivity(null);
        DBAdapter.getInstance().close();
    }

    /** The web view of the tab at index, shown by a tap on its tab button. */
    public static CustomWebView openTab(Activity shelf, int index) throws Exception {
        // Tab buttons are found by a tag equal to the tab index; performClick returns true only
        // when a click listener ran, so a button with no listener fails here.
        assertTrue(shelf.getWindow().getDecorView().findViewWithTag(index).performClick());
        ServerCalls.pass();
        // isShown also checks that every ancestor is visible, so the web views of tabs that are
        // not selected are skipped and the first visible one is returned.
        for (CustomWebView web : ReaderViews.findAll(shelf.getWindow().getDecorView(), CustomWebView.class)) {
            if (web.isShown()) {
                return web;
            }
        }
        throw new AssertionError("no web view shows");
    }

    /** The page that the web view loaded; its links by text, each {bridge method, argument}. */
    public static Map<String, String[]> links(String html) {
        Map<String, String[]> links = new LinkedHashMap<>();
        // The pattern needs data-bridge, then data-arg, then the closing bracket, and link text
        // without tags. For example, <a data-bridge="do_command"
        // data-arg="{&quot;Action&quot;:...}">选集</a> maps 选集 to {do_command, {"Action":...}}. The
        // LinkedHashMap keeps page order, and a repeated text keeps its first position but takes
        // the later link.
        Matcher m = Pattern.compile("data-bridge=\"(\\w+)\" data-arg=\"([^\"]*)\">([^<]*)</a>").matcher(html);
        while (m.find()) {
            // Text and argument are unescaped; the method name is only word characters and needs
            // none.
            links.put(unescape(m.group(3)), new String[]{m.group(1), unescape(m.group(2))});
        }
        return links;
    }

    /** Runs a link: the bridge method that it names, with its argument. */
    public static void click(CustomWebView web, String[] link) throws Exception {
        assertNotNull(link);
        // getMethod finds only a public method taking one String, so a link naming anything else
        // fails with NoSuchMethodException, and an exception inside the bridge comes back wrapped
        // in InvocationTargetException.
        JavascriptAction js = (JavascriptAction) shadowOf(web).getJavascriptInterface("TorbeDorJS");
        JavascriptAction.class.getMethod(link[0], String.class).invoke(js, link[1]);
        ServerCalls.pass();
    }

    /** The links of the page's item of the book. */
    private static Map<String, String[]> bookLinks(String html, int bookId) {
        // The text before the first <li> is checked too. The trailing comma stops bookId 9101 from
        // matching 91010, and it means the item's JSON must have another key after bookId.
        for (String item : html.split("<li>")) {
            if (item.contains("&quot;bookId&quot;:" + bookId + ",")) {
                return links(item);
            }
        }
        throw new AssertionError("no item of book " + bookId);
    }

    private static String unescape(String text) {
        // &amp; is replaced last, so "&amp;quot;" becomes "&quot;" and not a quote mark.
        return text.replace("&quot;", "\"").replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&");
    }

    public static BaseFragment top(Activity activity) {
        // The cast fails with ClassCastException for an activity that is not an ActivityBase.
        return ((ActivityBase) activity).getCoverFragmentManager().getTopFragment();
    }

    /** Closes what the last entry opened, back to the shelf. */
    private static void back(AppRunner runner, ActivityBase shelf) {
        // One step per call: if another activity is on top, it is finished and taken through
        // pause, stop and destroy; otherwise the shelf's top fragment is closed unless it is the
        // main tabs.
        if (runner.current() != shelf) {
            Activity top = runner.current();
            top.finish();
            // taken down as the system does, which saves what it shows (a book read goes on the shelf)
            runner.screen(top).pause().stop().destroy();
        } else if (!(top(shelf) instanceof com.torbedor.iReader.ui.fragment.MainTabFragment)) {
            shelf.getCoverFragmentManager().finishFragment(top(shelf), false);
        }
        // Later clicks run with the shelf as the current activity again.
        APP.setCurrActivity(shelf);
    }

    @Test
    public void storeTabShowsTheBooksAndAlbumsWithTheirCalls() throws Exception {
        File folder = new File(System.getProperty(AppServer.FOLDER_PROPERTY));
        new File(folder, "books").mkdirs();
        new File(folder, "albums").mkdirs();
        byte[] text = "第一章\n滚滚长江东逝水".getBytes(StandardCharsets.UTF_8);
        Files.write(new File(folder, "books/9101.txt").toPath(), text);
        SerialBookTest.serverHoldsTheBook(true);
        Files.write(new File(folder, "albums/9201.json").toPath(), ("{\"name\":\"三国演义\",\"chapters\":[{\"mChapterId\":1,"
                + "\"mChapterName\":\"第一回\"},{\"mChapterId\":2,\"mChapterName\":\"第二回\"}]}").getBytes(StandardCharsets.UTF_8));
        // The book is on the device, as after its download.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        DBAdapter.getInstance().open(RuntimeEnvironment.getApplication());
        // The local copy has the same text as the server's 9101 book and is the path the download
        // and reader checks below expect.
        File local = new File(PATH.getBookDir() + "9101.txt");
        local.getParentFile().mkdirs();
        Files.write(local.toPath(), text);
        BookItem book = new BookItem(local.getPath());
        book.mName = "9101";
        book.mType = 1;
        book.mBookID = 9101;
        // This row with book id 9101 is what lets the store's 阅读 link open the local file without
        // a download.
        DBAdapter.getInstance().insertBook(book);

        AppRunner runner = new AppRunner();
        ActivityBase shelf = (ActivityBase) runner.start(Duration.ofSeconds(3));
        CustomWebView web = openTab(shelf, MainTabConfig.TabFactory.TAB_BOOKSTORE);
        String loaded = shadowOf(web).getLastLoadedUrl();
        // The store URL must carry a query right after URL_MARKET.
        assertTrue(loaded, loaded.startsWith(URL.URL_MARKET + "?"));
        String html = ServerCalls.fetchText(loaded, null);
        assertTrue(html.contains("stands in for the server's store page"));
        Map<String, String[]> links = links(html);

        // The album: its batch selection page, with the album's chapters.
        click(web, links.get("选集"));
        SelectionsFragment album = (SelectionsFragment) top(shelf);
        // Waits for both the id and the two list rows, since either can come later; the asserts
        // after it repeat the checks so a failure reports the values.
        ServerCalls.waitUntil(() -> album.mPresenter.getBookId() == 9201 && ReaderViews.findAll(album.getView(), android.widget.ListView.class).get(0).getCount() == 2);
        assertEquals(9201, album.mPresenter.getBookId());
        assertEquals("三国演义", album.mPresenter.getBookName());
        assertEquals(2, ReaderViews.findAll(album.getView(), android.widget.ListView.class).get(0).getCount());
        back(runner, shelf);

        // A chapter of the serialized book: the order is asked for, and the fee page, which this app does not open, leaves it unpaid.
        ShadowToast.reset();
        click(web, bookLinks(html, SerialBookTest.BOOK).get("购买第1章"));
        ServerCalls.waitUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals(shelf.getString(R.string.tips_not_support_order), ReaderViews.toastText());
        // hasAsset false on the refund status shows that the order did not leave the chapter
        // owned.
        String status = ServerCalls.fetchText(BookUrlBuilder.getAssetRefundStatusUrl(0, SerialBookTest.BOOK), null);
        assertFalse(JSON.parseObject(status).getJSONObject("body").getBooleanValue("hasAsset"));

        // The whole book: its download goes to the FeeManager and the page hears it is accepted.
        click(web, bookLinks(html, 9101).get("下载"));
        // The 下载 link fills FeeManager with id, target path and a server file URL before the page
        // is told about it.
        assertEquals(9101, FeeManager.getInstance().getDownloadBookId());
        assertEquals(PATH.getBookDir() + "9101.txt", FeeManager.getInstance().getDownloadPath());
        assertTrue(FeeManager.getInstance().getDownloadUrl().startsWith(URL.URL_SERVER + "/files/books/9101.txt?"));
        // The acceptance reaches the page as a javascript: URL loaded into the web view.
        assertEquals("javascript:smsSendConfirm(true)", shadowOf(web).getLastLoadedUrl());

        // Reading: the reader opens the book.
        click(web, bookLinks(html, 9101).get("阅读"));
        // Lets the runner open the activity the 阅读 click started, within one second.
        runner.follow(Duration.ofSeconds(1));
        Activity reader = runner.current();
        assertEquals(Activity_BookBrowser_TXT.class, reader.getClass());
        assertEquals(local.getPath(), reader.getIntent().getStringExtra(Activity_BookBrowser_TXT.EXTRA_BOOK_PATH));
    }

    /** The reader that shows once the book has come: its fragment, with the book open. */
    private static BookBrowserFragment readerOpens(AppRunner runner) throws Exception {
        // All three must hold: the reader activity is current, its top fragment is the reader, and
        // the book is ready to show.
        followUntil(runner, () -> runner.current() instanceof Activity_BookBrowser_TXT && top(runner.current()) instanceof BookBrowserFragment
                && ((BookBrowserFragment) top(runner.current())).mBook.isOpenReady());
        return (BookBrowserFragment) top(runner.current());
    }

    /** Lets time pass, opening the screens the app starts, until done. */
    private static void followUntil(AppRunner runner, java.util.function.BooleanSupplier done) throws Exception {
        // Each poll first lets the runner open screens the app started, with no extra time, and
        // then checks; the checked exception is wrapped because the supplier cannot throw it.
        ServerCalls.waitUntil(() -> {
            try {
                runner.follow(Duration.ZERO);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            return done.getAsBoolean();
        });
    }

    @Test
    public void storeReadsServerBooksAfterTheirDownload() throws Exception {
        SerialBookTest.serverHoldsTheBook(true);
        File folder = new File(System.getProperty(AppServer.FOLDER_PROPERTY));
        // Book 5002 is a single free-of-DRM chapter whose file is a copy of 5001's first chapter;
        // REPLACE_EXISTING lets the copy overwrite one left from an earlier run.
        Files.write(new File(folder, "books/5002.zyepub").toPath(), ("{\"bookId\":5002,\"name\":\"短篇\",\"price\":0.2,"
                + "\"chapters\":[{\"name\":\"第1章 独章\",\"drm\":false}]}").getBytes(StandardCharsets.UTF_8));
        Files.copy(new File(folder, "chapters/5001_1.epub").toPath(), new File(folder, "chapters/5002_1.epub").toPath(),
                StandardCopyOption.REPLACE_EXISTING);
        SerialBookTest.prepare();
        AppRunner runner = new AppRunner();
        ActivityBase shelf = (ActivityBase) runner.start(Duration.ofSeconds(3));
        CustomWebView web = openTab(shelf, MainTabConfig.TabFactory.TAB_BOOKSTORE);
        String html = ServerCalls.fetchText(shadowOf(web).getLastLoadedUrl(), null);

        // Neither book is on the device: each is downloaded, then the reader opens it at its first chapter.
        click(web, bookLinks(html, SerialBookTest.BOOK).get("阅读"));
        BookBrowserFragment reader = readerOpens(runner);
        assertEquals(SerialBookTest.bookPath(), reader.mBook.getBookItem().mFile);
        assertEquals("第1章 开端", reader.layoutCore.getChapterNameCur());
        back(runner, shelf);
        click(web, bookLinks(html, 5002).get("阅读"));
        assertEquals("第1章 独章", readerOpens(runner).layoutCore.getChapterNameCur());
        back(runner, shelf);

        // Once it is there, it opens at once.
        click(web, bookLinks(html, SerialBookTest.BOOK).get("阅读"));
        // Zero time is enough here: the file is already on the device, so nothing is downloaded.
        runner.follow(Duration.ZERO);
        assertEquals(SerialBookTest.bookPath(), runner.current().getIntent().getStringExtra(Activity_BookBrowser_TXT.EXTRA_BOOK_PATH));
        back(runner, shelf);

        // A book the server does not hold: the reader closes with the app's failure tip, back on the shelf.
        ShadowToast.reset();
        // No link on the page names book 5999, so the bridge is called directly with an action the
        // server folder has no book for.
        click(web, new String[]{"do_command", "{\"Action\":\"openBookById\",\"Data\":{\"bookId\":5999,\"bookType\":24}}"});
        // Waits for both the failure toast and the shelf coming back as current.
        followUntil(runner, () -> ShadowToast.getLatestToast() != null && runner.current() == shelf);
        assertEquals(shelf.getString(R.string.chapter_accept_fail), ReaderViews.toastText());
        assertEquals(shelf, runner.current());
    }

    /** Hands the voice service the commands that the app started it with, as the system does. */
    private static void deliver(VoiceService service) {
        // Drains the app's queue of started services; only VoiceService intents are handed on,
        // each with flags 0 and start id 1, and any other intent is dropped.
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            if (VoiceService.class.getName().equals(next.getComponent().getClassName())) {
                service.onStartCommand(next, 0, 1);
            }
        }
    }

    @Test
    public void storeAlbumChapterPlaysWithProgressAndPauses() throws Exception {
        File folder = new File(System.getProperty(AppServer.FOLDER_PROPERTY));
        File album = new File(folder, "albums/9301.json");
        album.getParentFile().mkdirs();
        Files.write(album.toPath(), ("{\"name\":\"西游记\",\"chapters\":[{\"mChapterId\":1,\"mChapterName\":\"第一回\"},"
                + "{\"mChapterId\":2,\"mChapterName\":\"第二回\",\"price\":1}]}").getBytes(StandardCharsets.UTF_8));
        // Both chapters are ten-second clips, as the 00:10 total below shows.
        AudioFiles.writeAac(new File(folder, "albums/9301/1.aac"), 10);
        AudioFiles.writeAac(new File(folder, "albums/9301/2.aac"), 10);
        VoicePlayController player = VoicePlayController.getInstance();
        // At speed 1.0, three seconds of looper time is three seconds of audio: 3 of 10 seconds
        // gives the progress of 30 and the 00:03 text checked below.
        player.setSpeed(1.0F);
        try {
            AppRunner runner = new AppRunner();
            ActivityBase shelf = (ActivityBase) runner.start(Duration.ofSeconds(3));
            CustomWebView web = openTab(shelf, MainTabConfig.TabFactory.TAB_BOOKSTORE);
            Map<String, String[]> links = links(ServerCalls.fetchText(shadowOf(web).getLastLoadedUrl(), null));
            // Robolectric does not run started services by itself, so this instance is built here
            // and fed by deliver.
            VoiceService service = Robolectric.buildService(VoiceService.class).create().get();

            // The chapter's link opens the player page (the bookstore plugin's, fetched when not there), which plays it.
            click(web, links.get("播放《西游记》第一回"));
            // Each poll hands the service its pending commands before checking that album 9301 is
            // playing.
            ServerCalls.waitUntil(() -> {
                deliver(service);
                return player.isPlaying() && player.getCurrentChapter().mBookId == 9301;
            });
            ClubPlayerFragment page = (ClubPlayerFragment) top(shelf);
            List<TextView> texts = ReaderViews.findAll(page.getView(), TextView.class);
            assertEquals("西游记", texts.get(0).getText().toString());
            assertEquals("第一回", texts.get(1).getText().toString());
            ProgressBar progress = ReaderViews.findAll(page.getView(), ProgressBar.class).get(0);
            Button button = ReaderViews.findAll(page.getView(), Button.class).get(0);
            assertEquals(shelf.getString(R.string.audio_pause), button.getText().toString());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            assertEquals(30, progress.getProgress());
            assertEquals("00:03 / 00:10", texts.get(2).getText().toString());

            // Paused, it stays where it is.
            button.performClick();
            // The pause command reaches the service only when delivered.
            deliver(service);
            assertFalse(player.isPlaying());
            assertEquals(shelf.getString(R.string.audio_play), button.getText().toString());
            // Three more seconds after the pause leave the progress at 30.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            assertEquals(30, progress.getProgress());

            // A chapter to be bought: its order goes to the fee page, which this app does not open.
            ShadowToast.reset();
            click(web, links.get("播放《西游记》第二回"));
            ServerCalls.waitUntil(() -> ShadowToast.getLatestToast() != null);
            assertEquals(shelf.getString(R.string.tips_not_support_order), ReaderViews.toastText());
            deliver(service);
            // Chapter 1 is still current: the unpaid chapter 2 never replaced it.
            assertEquals(1, player.getCurrentChapter().mChapterId);
        } finally {
            // the store test counts on its own album alone
            Files.delete(album.toPath());
        }
    }

    @Test
    public void meTabShowsTheAccountAndEachEntryOpensItsScreen() throws Exception {
        // A visitor account gets an owned asset 4711 (红楼梦), used by the refund entry, and a cloud
        // upload of book 8403 with one bookmark, used by the notes entry.
        String user = ServerCalls.signInVisitor();
        ServerCalls.fetch(URL.URL_BASE_PHP + "/stand-in/asset?usr=" + user + "&bookId=4711&name="
                + URLEncoder.encode("红楼梦", "UTF-8") + "&author=" + URLEncoder.encode("曹雪芹", "UTF-8"), null);
        ServerCalls.fetch(URL.URL_BASE_PHP + "/nd_cloud/out/storage/upload?usr=" + user, ("{\"bookbase\":{\"bookid\":\"8403\","
                + "\"name\":\"水浒传\"},\"bookmarks\":[{\"uniquecheck\":\"8403p1\",\"marksummary\":\"marked\",\"markpostion\":\"p1\","
                + "\"markpercent\":\"0.1\",\"markstyle\":0,\"marktime\":1,\"chaptername\":\"第一回\"}],\"booknotes\":[],"
                + "\"bookScaleNotes\":[]}").getBytes(StandardCharsets.UTF_8));
        AppRunner runner = new AppRunner();
        ActivityBase shelf = (ActivityBase) runner.start(Duration.ofSeconds(3));
        CustomWebView web = openTab(shelf, MainTabConfig.TabFactory.TAB_ME);
        String loaded = shadowOf(web).getLastLoadedUrl();
        // URL_USER_INFOR already carries a query, so the loaded URL continues with &.
        assertTrue(loaded, loaded.startsWith(URL.URL_USER_INFOR + "&"));
        String html = ServerCalls.fetchText(loaded, null);
        assertTrue(html.contains("stands in for the server's me page"));
        // The page shows the signed-in user inside full-width parentheses.
        assertTrue(html.contains("（" + user + "）"));
        Map<String, String[]> links = links(html);

        click(web, links.get("登录"));
        runner.follow(Duration.ofMillis(500));
        // The top fragment of the current activity only needs a class name starting with Login;
        // its name is the assert message.
        assertTrue(String.valueOf(top(runner.current())), top(runner.current()).getClass().getSimpleName().startsWith("Login"));
        back(runner, shelf);

        click(web, links.get("设置"));
        runner.follow(Duration.ofMillis(500));
        assertEquals(ActivityMySetting.class, runner.current().getClass());
        back(runner, shelf);

        click(web, links.get("消息中心"));
        assertTrue(top(shelf) instanceof MessageFragment);
        back(runner, shelf);

        // The notes of the book the user has notes of in the cloud: the page gets the book and shows them.
        click(web, links.get("笔记：水浒传"));
        BookNoteDetailFragment notes = (BookNoteDetailFragment) top(shelf);
        assertEquals(8403, notes.getArguments().getInt("book_id"));
        assertEquals("水浒传", notes.getArguments().getString("book_name"));
        ServerCalls.waitUntil(() -> notes.mPresenter.getGroups() != null);
        // The third group of the presenter is expected to hold the one bookmark uploaded above.
        assertEquals(1, BookMark.getItemCount(notes.mPresenter.getGroups().get(2).bookmarks));
        back(runner, shelf);

        // The refund of the book the user owns: the page gets the book and shows it.
        click(web, links.get("退款：红楼梦"));
        RefundFragment refund = (RefundFragment) top(shelf);
        ServerCalls.waitUntil(() -> !refund.isLoading());
        assertEquals("红楼梦", ((TextView) refund.getView().findViewById(R.id.refund_bookname)).getText().toString());
        back(runner, shelf);

        click(web, links.get("上传头像"));
        // The avatar entry opens a dialog and sets the upload URL; back does not close dialogs, so
        // it is dismissed here.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(URL.URL_SERVER + "/zyuc/api/profile/upload", UploadIconUtil.mUploadUrl);
        ShadowDialog.getLatestDialog().dismiss();

        click(web, links.get("网络诊断"));
        runner.follow(Duration.ofMillis(500));
        assertEquals(NetworkDiagnoseActivity.class, runner.current().getClass());
        back(runner, shelf);

        // The shelf's cloud backup is an item of the settings, which offers backup and restore.
        click(web, links.get("书架云备份（在设置中）"));
        runner.follow(Duration.ofMillis(500));
        // The settings fragment sits in the activity's activity_setting container and is looked up
        // there.
        ActivityMySetting setting = (ActivityMySetting) runner.current();
        FragmentSetting fragment = (FragmentSetting) setting.getFragmentManager().findFragmentById(R.id.activity_setting);
        Preference backup = fragment.findPreference(setting.getString(R.string.setting_key_my_shelf_backup_restore));
        Thread.sleep(250);
        // The backup preference's listener is called directly, and the first item of the dialog it
        // opens must be the shelf backup text.
        backup.getOnPreferenceClickListener().onPreferenceClick(backup);
        assertEquals(setting.getString(R.string.setting_shelf_backup),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()[0].toString());
    }
}
