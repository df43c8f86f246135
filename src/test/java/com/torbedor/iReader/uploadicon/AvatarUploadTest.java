package com.torbedor.iReader.uploadicon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.online.JavascriptAction;
import com.torbedor.iReader.online.JavascriptActionTest;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Avatar upload from a page, once the app has started: the page's "photo" command asks camera or
 * album; the photo taken opens the edit screen, whose "OK" crops the frame's square to 300x300 and
 * uploads it to the page's address; the page's callback gets the server's answer.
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
        ListView rows = (ListView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.support.v7.appcompat.R.id.custom)).getChildAt(0);
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, rows.getAdapter().getItemId(0));
        Intent camera = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Bitmap picture = Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(new File(UploadIconUtil.mCameraPhotoPath))) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);

        Intent editIntent = shadowOf(activity).getNextStartedActivity();
        ActivityUploadIconEdit edit = Robolectric.buildActivity(ActivityUploadIconEdit.class, editIntent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup enter = (ViewGroup) edit.findViewById(R.id.upload_icon_aliquot_enter);
        assertTrue(enter.getChildAt(0).performClick());
        ServerCalls.waitUntil(() -> edit.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        shadowOf(activity).receiveResult(editIntent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());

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
}
