package com.torbedor.iReader.uploadicon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.torbedor.iReader.server.AppServer;
import com.torbedor.iReader.server.ServerCalls;
import com.vellelor.iReader.AppRunner;
import com.vellelor.iReaderFree.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Avatar upload, once the app has started: a picked photo opens the edit screen; "OK" crops the frame's square to 300x300,
 * uploads it to the account's avatar address and hands the server's answer back.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AvatarUploadTest {

    @Test
    public void croppedAvatarIsUploadedAndHandedBack() throws Exception {
        AppServer.start();
        new AppRunner().start(Duration.ofSeconds(3));
        Application app = RuntimeEnvironment.getApplication();
        ServerCalls.signInVisitor();

        File photo = new File(app.getCacheDir(), "photo.jpg");
        Bitmap picture = Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }

        UploadIconUtil.mUploadUrl = null;
        UploadIconUtil.mIsSlice = true;
        Intent intent = new Intent(app, ActivityUploadIconEdit.class)
                .putExtra("Album", new Album(photo.getPath(), "image/jpeg", "camera"));
        ActivityController<ActivityUploadIconEdit> controller = Robolectric.buildActivity(ActivityUploadIconEdit.class, intent).setup();
        ActivityUploadIconEdit edit = controller.get();
        shadowOf(Looper.getMainLooper()).idle();

        ViewGroup enter = (ViewGroup) edit.findViewById(R.id.upload_icon_aliquot_enter);
        assertTrue(enter.getChildAt(0).performClick());
        ServerCalls.waitUntil(() -> edit.isFinishing());

        assertTrue(edit.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        String answer = shadowOf(edit).getResultIntent().getStringExtra(ActivityUploadIconEdit.KEY_UPLOAD_STATE);
        String avatarUrl = JSON.parseObject(answer).getJSONObject("body").getString("avatar");
        byte[] avatar = ServerCalls.fetch(avatarUrl, null);
        Bitmap uploaded = BitmapFactory.decodeByteArray(avatar, 0, avatar.length);
        assertNotNull(uploaded);
        assertEquals(ActivityUploadIconEdit.UPLOAD_ICON_WIDTH, uploaded.getWidth());
        assertEquals(ActivityUploadIconEdit.UPLOAD_ICON_HEIGHT, uploaded.getHeight());
    }
}
