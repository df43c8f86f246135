package com.torbedor.iReader.account.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.preference.Preference;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.Login.ui.LoginEditText;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.bookshelf.ui.MainTabConfig;
import com.torbedor.iReader.bookshelf.ui.TabPagesTest;
import com.torbedor.iReader.online.JavascriptAction;
import com.torbedor.iReader.online.ui.CustomWebView;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.ui.ReaderViews;
import com.torbedor.iReader.server.AppServer;
import com.torbedor.iReader.server.ServerCalls;
import com.torbedor.iReader.setting.ui.FragmentSetting;
import com.torbedor.iReader.ui.fragment.MainTabFragment;
import com.torbedor.read.iReader.plugin.R;
import com.vellelor.iReader.AppRunner;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.Map;

import bookshelf.BookShelfManager;
import note.sync.BookMarkSyncManager;
import note.sync.NoteRows;

/**
 * Sign-in from the me tab: the page's "Author" bridge command opens the SMS code page in a screen
 * of its own (ActivityBase keeps LoginActivity shut); a wrong phone, an empty and a wrong code are
 * told; the code the phone got opens the password page, whose password signs the phone's new user
 * in and closes the screen; the store and me tabs then show their pages for that user. The steps
 * are shared with the other account tests of this package.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SignInBySmsTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppServer.start();
    }

    @After
    public void tearDown() {
        APP.setCurrActivity(null);
    }

    /**
     * Starts the app from the launcher, for a new user: a visitor of the user centre. The app
     * registers one as it starts, but RegisterRequest sends none within two minutes of the last
     * register in this JVM (an earlier test's), so the test then registers it.
     */
    static AppRunner startApp() throws Exception {
        AppRunner runner = new AppRunner();
        runner.start(Duration.ofSeconds(3));
        if (!Account.getInstance().hasAccount()) {
            ServerCalls.signInVisitor();
        }
        return runner;
    }

    /** Lets a second pass on the main thread and on the wall clock, which the screens' quick-tap guards read. */
    static void later() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Thread.sleep(600);
    }

    static LoginPcodeFragment codePage(Activity screen) {
        return (LoginPcodeFragment) ((ActivityBase) screen).getCoverFragmentManager().getTopFragment();
    }

    private static LinearLayout codeLine(LoginPcodeFragment page) {
        return (LinearLayout) page.pcodeView.getChildAt(1);
    }

    /** Types the phone, taps "get the code" and returns the code the phone was sent. */
    static String askCode(LoginPcodeFragment page, String phone) throws Exception {
        page.pcodeView.setPhone(phone);
        later();
        TextView getCode = (TextView) codeLine(page).getChildAt(1);
        String label = getCode.getText().toString();
        assertTrue(getCode.performClick());
        // the button counts down once the code is sent
        ServerCalls.waitUntil(() -> !label.contentEquals(getCode.getText()));
        return JSON.parseObject(ServerCalls.fetchText(URL.URL_SERVER + "/stand-in/sms?phone=" + phone, null)).getString("body");
    }

    /** Types the code and submits the page. */
    static void submit(LoginPcodeFragment page, String code) throws InterruptedException {
        ((LoginEditText) codeLine(page).getChildAt(0)).setInputText(code);
        later();
        assertTrue(page.submitView.performClick());
        ServerCalls.pass();
    }

    /** Types the password on the password page on top of the screen and submits it. */
    static void setPassword(Activity screen, String password) throws InterruptedException {
        LoginSetpwdFragment page = (LoginSetpwdFragment) ((ActivityBase) screen).getCoverFragmentManager().getTopFragment();
        ViewGroup pwdView = page.getView().findViewById(R.id.setpwd_view);
        ((LoginEditText) pwdView.getChildAt(0)).setInputText(password);
        later();
        assertTrue(pwdView.getChildAt(1).performClick());
    }

    /** Signs in on the code page that a sign-in opened, with the phone's code and a password; waits for its screen to close. */
    static void signIn(Activity screen, String phone) throws Exception {
        LoginPcodeFragment page = codePage(screen);
        submit(page, askCode(page, phone));
        setPassword(screen, "password1");
        ServerCalls.waitUntil(screen::isFinishing);
        assertTrue(screen.isFinishing());
    }

    /** Opens the settings from the screen shown and returns its list. */
    static FragmentSetting openSettings(AppRunner runner) throws Exception {
        PluginRely.jumpSetting();
        runner.follow(Duration.ofMillis(500));
        Activity setting = runner.current();
        return (FragmentSetting) setting.getFragmentManager().findFragmentById(R.id.activity_setting);
    }

    /** Taps the settings row of the key, as the list hands a tap on it to the row. */
    static void tapRow(FragmentSetting settings, int key) throws InterruptedException {
        Preference row = settings.findPreference(settings.getString(key));
        ListView list = settings.getView().findViewById(android.R.id.list);
        later();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) == row) {
                list.performItemClick(null, i, i);
            }
        }
    }

    private static CustomWebView shownWebView(View view) {
        if (view instanceof CustomWebView && view.isShown()) {
            return (CustomWebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                CustomWebView found = shownWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The me tab's page asks to sign in (its "Author" bridge command); the screen that opens. */
    private static Activity authorFromTheMeTab(AppRunner runner, ActivityBookShelf shelf) throws Exception {
        ((MainTabFragment) shelf.getCoverFragmentManager().getTopFragment()).selectTab(2);
        runner.follow(Duration.ofSeconds(1));
        JavascriptAction js = (JavascriptAction) shadowOf(shownWebView(shelf.getWindow().getDecorView()))
                .getJavascriptInterface("TorbeDorJS");
        js.do_command("{\"Action\":\"Author\",\"Data\":{}}");
        runner.follow(Duration.ofSeconds(1));
        return runner.current();
    }

    @Test
    public void newUserSignsInFromTheMeTabBySmsCode() throws Exception {
        AppRunner runner = startApp();
        ActivityBookShelf shelf = (ActivityBookShelf) runner.current();
        assertFalse(Account.getInstance().isLoggedIn());

        Activity screen = authorFromTheMeTab(runner, shelf);
        LoginPcodeFragment page = codePage(screen);
        assertEquals(1, page.getPcodeType());
        // no phone typed
        later();
        codeLine(page).getChildAt(1).performClick();
        ServerCalls.pass();
        assertEquals(APP.getString(R.string.account_tip_phone_error), ReaderViews.toastText());

        String phone = "13900139001";
        String code = askCode(page, phone);
        submit(page, "");
        assertEquals(APP.getString(R.string.account_error_pcode), ReaderViews.toastText());
        submit(page, "000000");
        assertEquals(APP.getString(R.string.account_error_pcode), ReaderViews.toastText());
        assertEquals(page, codePage(screen));

        submit(page, code);
        assertTrue(((ActivityBase) screen).getCoverFragmentManager().getTopFragment() instanceof LoginSetpwdFragment);
        AppRunner.savePicture(screen, new File("target/signin-password.png"));
        setPassword(screen, "password1");
        ServerCalls.waitUntil(screen::isFinishing);

        assertTrue(screen.isFinishing());
        Account account = Account.getInstance();
        assertTrue(account.isLoggedIn());
        assertEquals(phone, account.getBindPhone());
        assertTrue(account.hasPassword());
    }

    /** A signed-in user signs in by SMS code with a phone no user holds: a new user, and the first keeps its phone. */
    @Test
    public void secondPhoneSignsInAsASecondUser() throws Exception {
        AppRunner runner = startApp();
        ActivityBookShelf shelf = (ActivityBookShelf) runner.current();
        signIn(authorFromTheMeTab(runner, shelf), "13900139003");
        String first = Account.getInstance().getUserName();

        signIn(authorFromTheMeTab(runner, shelf), "13900139004");
        assertFalse(first.equals(Account.getInstance().getUserName()));
        assertEquals("13900139004", Account.getInstance().getBindPhone());
        String firstInfo = ServerCalls.fetchText(URL.URL_ACCOUNT_USER_INFO + "?usr=" + first, null);
        assertEquals("13900139003", JSON.parseObject(firstInfo).getJSONObject("body").getJSONObject("usrMsg").getString("bindPhone"));
    }

    /**
     * The store and me tabs, loaded for the visitor, show their pages for the user that a sign-in
     * with a new phone from the me page made, once the shelf comes back: the me page names the user
     * and lists the notes it backed up and the book it owns; the store page is asked for it.
     */
    @Test
    public void tabsShowTheirPagesForTheUserSignedIn() throws Exception {
        AppRunner runner = startApp();
        ActivityBookShelf shelf = (ActivityBookShelf) runner.current();
        TabPagesTest.openTab(shelf, MainTabConfig.TabFactory.TAB_BOOKSTORE);
        Activity screen = authorFromTheMeTab(runner, shelf);
        // the sign-in screen covers the shelf until it closes
        runner.screen(shelf).pause();
        signIn(screen, "13900139005");
        String user = Account.getInstance().getUserName();
        ServerCalls.fetch(URL.URL_BASE_PHP + "/stand-in/asset?usr=" + user + "&bookId=4712&name="
                + URLEncoder.encode("红楼梦", "UTF-8") + "&author=" + URLEncoder.encode("曹雪芹", "UTF-8"), null);
        // a note of a book on the shelf, backed up as the book closes
        long localId = DBAdapter.getInstance().insertBook(NoteRows.book(8406));
        DBAdapter.getInstance().insertHighLight(NoteRows.highLight(8406, "s1", "s1e", "quote", "my note"));
        BookMarkSyncManager.getInstance().sync((int) localId, "device");
        runner.screen(shelf).resume();

        String meUrl = shadowOf(shownWebView(shelf.getWindow().getDecorView())).getLastLoadedUrl();
        ServerCalls.waitUntil(() -> {
            try {
                return ServerCalls.fetchText(meUrl, null).contains("笔记：Book");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        String mePage = ServerCalls.fetchText(meUrl, null);
        assertTrue(mePage, mePage.contains("（" + user + "）"));
        Map<String, String[]> links = TabPagesTest.links(mePage);
        assertTrue(links.keySet().toString(), links.containsKey("笔记：Book"));
        assertTrue(links.keySet().toString(), links.containsKey("退款：红楼梦"));

        CustomWebView store = TabPagesTest.openTab(shelf, MainTabConfig.TabFactory.TAB_BOOKSTORE);
        assertTrue(shadowOf(store).getLastLoadedUrl(), shadowOf(store).getLastLoadedUrl().contains("?usr=" + user + "&"));
    }

    /** Taps the settings' backup row and picks backup (0) or restore (1) in its dialog. */
    private static void backupOrRestore(AppRunner runner, FragmentSetting settings, int which) throws Exception {
        tapRow(settings, R.string.setting_key_my_shelf_backup_restore);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
        runner.follow(Duration.ofSeconds(1));
    }

    @Test
    public void shelfBackupSignsInThenBacksUpAndRestores() throws Exception {
        AppRunner runner = startApp();
        BookItem book = new BookItem("/sdcard/books/shuihu.txt");
        book.mName = "水浒传";
        book.mType = 1;
        book.mBookID = 1001;
        DBAdapter.getInstance().insertBook(book);
        BookShelfManager.getInstance().reload();
        FragmentSetting settings = openSettings(runner);

        backupOrRestore(runner, settings, 0);
        signIn(runner.current(), "13900139002");
        // the backup asked for goes on once signed in
        String backedUp = APP.getString(R.string.bookshelf_sync_backup_success);
        ServerCalls.waitUntil(() -> ShadowToast.getLatestToast() != null && backedUp.equals(ReaderViews.toastText()));
        assertEquals(backedUp, ReaderViews.toastText());

        // the shelf emptied (as on a new phone) comes back from the signed-in account's backup
        DBAdapter.getInstance().delete("shelfitem", null, null);
        DBAdapter.getInstance().delete("booklist", null, null);
        BookShelfManager.getInstance().reload();
        backupOrRestore(runner, settings, 1);
        String restored = APP.getString(R.string.bookshelf_sync_restore_success);
        ServerCalls.waitUntil(() -> restored.equals(ReaderViews.toastText()));
        BookShelfManager.getInstance().reload();
        assertEquals(1, BookShelfManager.getInstance().getCount(false));
        assertEquals("水浒传", BookShelfManager.getInstance().getBook(false, 0).name);
        assertEquals(1001, BookShelfManager.getInstance().getBook(false, 0).bookId);
    }
}
