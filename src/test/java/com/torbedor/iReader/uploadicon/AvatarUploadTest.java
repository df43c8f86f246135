package com.torbedor.iReader.uploadicon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.bookshelf.ui.MainTabConfig;
import com.torbedor.iReader.bookshelf.ui.TabPagesTest;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.online.JavascriptAction;
import com.torbedor.iReader.online.JavascriptActionTest;
import com.torbedor.iReader.online.ui.CustomWebView;
import com.torbedor.iReader.server.AppServer;
import com.torbedor.iReader.server.ServerCalls;
import com.torbedor.iReader.ui.fragment.WebFragment;
import com.vellelor.iReader.AppRunner;
import com.vellelor.iReaderFree.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

/**
 * Avatar upload from a page, once the app has started: the page's "photo" command asks camera or
 * album; the photo taken opens the edit screen, whose "OK" crops the frame's square to 300x300 and
 * uploads it to the page's address; the page's callback gets the server's answer. The me tab's
 * avatar entry (upfile) takes the camera's photo and an album's photo the same way.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AvatarUploadTest {

    @Test
    public void photoTakenFromThePageIsCroppedUploadedAndHandedBack() throws Exception {
        AppServer.start();
        new AppRunner().start(Duration.ofSeconds(3));
        Application app = RuntimeEnvironment.getApplication();
        ServerCalls.signInVisitor();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);

        WebFragment page = JavascriptActionTest.openPage("/me/index.html");
        Activity activity = page.getActivity();
        ShadowWebView web = shadowOf(page.getWebView());
        ((JavascriptAction) web.getJavascriptInterface("TorbeDorJS")).do_command("{\"Action\":\"photo\",\"Data\":{\"uploadUrl\":\""
                + URL.URL_UPLOAD_ACCOUNT_AVATAR + "\",\"uploadCallback\":\"onAvatar\"}}");
        shadowOf(Looper.getMainLooper()).idle();

        // the dialog's first row: take a photo; the camera writes it where the app asked
        Intent camera = choose(activity, 0);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        photo(new File(UploadIconUtil.mCameraPhotoPath), Color.RED);
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
        edit(activity);
        // the new avatar stays on disk and, unrecycled, in the image cache
        String local = PATH.getUsrHeadPicPath(Account.getInstance().getUserAvatar());
        assertTrue(local, new File(local).exists());
        assertNotNull(VolleyLoader.getInstance().getCachedBitmap(local));

        String call = web.getLastLoadedUrl();
        assertTrue(call, call.startsWith("javascript:onAvatar("));
        String answer = call.substring("javascript:onAvatar(".length(), call.length() - 1);
        String avatarUrl = JSON.parseObject(answer).getJSONObject("body").getString("avatar");
        byte[] avatar = ServerCalls.fetch(avatarUrl, null);
        Bitmap uploaded = BitmapFactory.decodeByteArray(avatar, 0, avatar.length);
        assertNotNull(uploaded);
        assertEquals(ActivityUploadIconEdit.UPLOAD_ICON_WIDTH, uploaded.getWidth());
        assertEquals(ActivityUploadIconEdit.UPLOAD_ICON_HEIGHT, uploaded.getHeight());
    }

    /**
     * The me tab's 上传头像 (the page's upfile) asks camera or album: the camera's photo, then a
     * photo picked on the album screen, each goes through the edit screen and ends as the
     * account's avatar.
     */
    @Test
    public void meTabsAvatarIsTheCamerasPhotoThenTheAlbumsPhoto() throws Exception {
        AppServer.start();
        String user = ServerCalls.signInVisitor();
        ActivityBase shelf = (ActivityBase) new AppRunner().start(Duration.ofSeconds(3));
        CustomWebView web = TabPagesTest.openTab(shelf, MainTabConfig.TabFactory.TAB_ME);
        String[] upfile = TabPagesTest.links(ServerCalls.fetchText(shadowOf(web).getLastLoadedUrl(), null)).get("上传头像");
        String avatar = URL.URL_SERVER + "/files/avatar/" + user + ".img";

        TabPagesTest.click(web, upfile);
        Intent camera = choose(shelf, 0);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        photo(new File(UploadIconUtil.mCameraPhotoPath), Color.RED);
        shadowOf(shelf).receiveResult(camera, Activity.RESULT_OK, null);
        edit(shelf);
        assertEquals(Color.RED, centre(avatar));

        // The gallery holds one photo in one album.
        File taken = photo(new File(RuntimeEnvironment.getApplication().getFilesDir(), "gallery.jpg"), Color.BLUE);
        Map<String, Object> row = new HashMap<>();
        row.put(MediaStore.Images.Media.DATA, taken.getPath());
        row.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        row.put(MediaStore.Images.Media.BUCKET_ID, "1");
        row.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, "Camera");
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
            @Override
            public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
                MatrixCursor photos = new MatrixCursor(projection);
                MatrixCursor.RowBuilder photo = photos.newRow();
                for (String column : projection) {
                    photo.add(row.getOrDefault(column, 0));
                }
                return photos;
            }

            @Override
            public boolean onCreate() {
                return true;
            }

            @Override
            public String getType(Uri uri) {
                return null;
            }

            @Override
            public Uri insert(Uri uri, ContentValues values) {
                return null;
            }

            @Override
            public int delete(Uri uri, String selection, String[] args) {
                return 0;
            }

            @Override
            public int update(Uri uri, ContentValues values, String selection, String[] args) {
                return 0;
            }
        });
        TabPagesTest.click(web, upfile);
        ActivityUploadIcon picker = Robolectric.buildActivity(ActivityUploadIcon.class, choose(shelf, 1)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        GridView grid = (GridView) picker.findViewById(R.id.upload_icon_gridview);
        grid.getAdapter().getView(0, null, grid).performClick();
        ServerCalls.waitUntil(() -> grid.getAdapter() instanceof PhotoGridViewAdapter);
        grid.getAdapter().getView(0, null, grid).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        edit(picker);
        assertTrue(picker.isFinishing());
        assertEquals(Color.BLUE, centre(avatar));
    }

    /** Taps the row of the camera-or-album dialog; the activity that it started. */
    private static Intent choose(Activity activity, int row) {
        ListView rows = (ListView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.support.v7.appcompat.R.id.custom)).getChildAt(0);
        rows.performItemClick(rows.getAdapter().getView(row, null, rows), row, rows.getAdapter().getItemId(row));
        return shadowOf(activity).getNextStartedActivity();
    }

    /** A 600x400 picture of one colour, written as a JPEG to file. */
    private static File photo(File file, int color) throws Exception {
        Bitmap picture = Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888);
        picture.eraseColor(color);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** The edit screen that the activity started: its OK uploads the square; its result goes back. */
    private static void edit(Activity activity) throws Exception {
        Intent editIntent = shadowOf(activity).getNextStartedActivity();
        ActivityUploadIconEdit edit = Robolectric.buildActivity(ActivityUploadIconEdit.class, editIntent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((ViewGroup) edit.findViewById(R.id.upload_icon_aliquot_enter)).getChildAt(0).performClick());
        ServerCalls.waitUntil(() -> edit.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        shadowOf(activity).receiveResult(editIntent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
    }

    /** The colour at the centre of the picture at the address. */
    private static int centre(String url) throws Exception {
        byte[] data = ServerCalls.fetch(url, null);
        Bitmap picture = BitmapFactory.decodeByteArray(data, 0, data.length);
        int pixel = picture.getPixel(picture.getWidth() / 2, picture.getHeight() / 2);
        // JPEG shifts a colour a little
        return Color.rgb(Color.red(pixel) > 128 ? 255 : 0, Color.green(pixel) > 128 ? 255 : 0, Color.blue(pixel) > 128 ? 255 : 0);
    }
}
