package com.torbedor.iReader.server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.torbedor.iReader.tools.CryptoUtil;
import com.torbedor.iReader.tools.GZipUtil;
import com.torbedor.iReader.tools.MD5;
import com.torbedor.iReader.tools.PayloadCodec;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The stand-in server, called the way the app's request code calls it (BookshelfSync's multipart
 * upload, form and gzip'd JSON posts as AbsHttpChannel sends them) and read the way its listeners
 * read the answers. BookshelfSync itself does not compile yet (URL waits for Account).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppServerTest {
    private static String base;

    @BeforeClass
    public static void startServer() throws Exception {
        // The address URL uses too (system property ireader.server, else the default).
        base = AppServer.start();
    }

    /**
     * A call as AbsHttpChannel makes it (okhttp; bytes are posted as a form body). HttpChannel
     * itself is not used: it waits in the build for Device and URL, which wait for Account.
     */
    private static Object fetch(String url, byte[] post, boolean bytes) throws Exception {
        Request.Builder request = new Request.Builder().url(url);
        if (post != null) {
            request.post(RequestBody.create(MediaType.parse("application/x-www-form-urlencoded"), post));
        }
        try (Response response = new OkHttpClient().newCall(request.build()).execute()) {
            return bytes ? response.body().bytes() : response.body().string();
        }
    }

    private static JSONObject fetchJson(String url, byte[] post) throws Exception {
        return JSON.parseObject((String) fetch(url, post, false));
    }

    @Test
    public void shelfBackupComesBackOnRestore() throws Exception {
        String usr = "reader1";
        assertEquals(AppServer.CODE_EMPTY_SHELF, fetchJson(base + "/nd_cloud/out/bookcase/downloadData?usr=" + usr
                + "&enableSync=1&syncVer=2", null).getIntValue("code"));

        // BookshelfSync.uploadBookshelfFile: gzip'd shelf as the "file" part, its MD5 and the user.
        byte[] zipBytes = GZipUtil.compress("[{\"bookId\":101,\"name\":\"A\",\"bookType\":1}]".getBytes(StandardCharsets.UTF_8));
        MultipartBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("file", "a.gzip", RequestBody.create(MediaType.parse("application/octet-stream"), zipBytes))
                .addFormDataPart("fileSign", MD5.fileMD5(new ByteArrayInputStream(zipBytes)))
                .addFormDataPart("usr", usr)
                .build();
        Request request = new Request.Builder().url(base + "/nd_cloud/out/bookcase/uploadData?enableSync=1&syncVer=2").post(body).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            assertEquals(0, JSON.parseObject(response.body().string()).getIntValue("code"));
        }

        // RestoreCallback reads code and body (the file's address); RestoreBookshelfCallback fetches it.
        JSONObject answer = fetchJson(base + "/nd_cloud/out/bookcase/downloadData?usr=" + usr + "&enableSync=1&syncVer=2", null);
        assertEquals(0, answer.getIntValue("code"));
        byte[] restored = (byte[]) fetch(answer.getString("body"), null, true);
        assertArrayEquals(zipBytes, restored);
        assertEquals("A", JSON.parseArray(new String(GZipUtil.decompress(restored), StandardCharsets.UTF_8)).getJSONObject(0).getString("name"));
    }

    @Test
    public void readingTimeSumsTheDatesItWasSent() throws Exception {
        String url = base + "/nd_cloud/out/rt/report";
        // a bit a minute of the day; a date sent again adds its minutes to those held
        for (String days : new String[]{"[{\"key\":\"20261215\",\"value\":\"" + minutes(30) + "\"},{\"key\":\"20261216\",\"value\":\"" + minutes(5) + "\"}]",
                "[{\"key\":\"20261216\",\"value\":\"" + minutes(12) + "\"}]"}) {
            JSONObject params = new JSONObject();
            params.put("userName", "reader2");
            params.put("data", "{\"bookId\":\"7\",\"bookType\":24,\"time\":" + days + "}");
            byte[] post = PayloadCodec.encode(params.toJSONString().getBytes(StandardCharsets.UTF_8));
            assertEquals(0, fetchJson(url, post).getIntValue("code"));
        }
        // ReadTimeTracker.fetchReadTime posts bookId and userName; ReadTimeSyncListener reads body.
        JSONObject answer = fetchJson(base + "/nd_cloud/out/rt/pullBook", "bookId=7&userName=reader2".getBytes(StandardCharsets.UTF_8));
        assertEquals(42, answer.getIntValue("body"));
    }

    /** A day's bitset of minutes as ReadStatTracker sends it: the first count minutes read. */
    private static String minutes(int count) {
        byte[] bits = new byte[180];
        for (int i = 0; i < count; i++) {
            bits[i / 8] |= (byte) (0x80 >>> (i % 8));
        }
        return java.util.Base64.getEncoder().encodeToString(bits);
    }

    @Test
    public void notesUploadedComeBackForTheirBook() throws Exception {
        String book = "{\"bookbase\":{\"bookid\":\"9\",\"name\":\"N\"},\"bookmarks\":[{\"uniquecheck\":\"m1\",\"marksummary\":\"x\"}],"
                + "\"booknotes\":[{\"uniquecheck\":\"n1\",\"remark\":\"r\"},{\"uniquecheck\":\"n2\",\"remark\":\"s\"}]}";
        fetch(base + "/nd_cloud/out/storage/upload?isCheck=1&usr=reader3",
                CryptoUtil.encrypt(("{\"books\":[" + book + "]}").getBytes(StandardCharsets.UTF_8)), true);
        fetch(base + "/nd_cloud/out/storage/upload?isCheck=1&usr=reader3", CryptoUtil.encrypt(
                "{\"bookbase\":{\"bookid\":\"9\"},\"delList\":[\"n1\"]}".getBytes(StandardCharsets.UTF_8)), true);

        // NoteSyncTask: gzip'd {userName, bookInfo{bookId}}, and a gzip'd answer.
        byte[] post = CryptoUtil.encrypt("{\"userName\":\"reader3\",\"bookInfo\":{\"bookId\":\"9\"}}".getBytes(StandardCharsets.UTF_8));
        byte[] answer = (byte[]) fetch(base + "/nd_cloud/out/storage/downloadCloudData?usr=reader3", post, true);
        JSONObject root = JSON.parseObject(new String(CryptoUtil.decrypt(answer), StandardCharsets.UTF_8));
        assertEquals(0, root.getIntValue("code"));
        JSONObject body = root.getJSONObject("body");
        assertEquals("m1", body.getJSONArray("bookmarks").getJSONObject(0).getString("uniquecheck"));
        assertEquals(1, body.getJSONArray("booknotes").size());
        assertEquals("n2", body.getJSONArray("booknotes").getJSONObject(0).getString("uniquecheck"));
    }

    @Test
    public void unreadCountFollowsTheMessagesHeld() throws Exception {
        String app = base + "/zybook3/app/app.php";
        fetchJson(base + "/stand-in/message?usr=reader4&type=system&title=t1&content=c1", null);
        JSONObject second = fetchJson(base + "/stand-in/message?usr=reader4&type=system&title=t2&content=c2", null);
        assertEquals(2, fetchJson(app + "?ca=ClientApi_Message.HasNew&usr=reader4&type=system", null)
                .getJSONObject("body").getJSONObject("system").getIntValue("num"));

        // MessageRequest posts the form body to app.php?ca=...
        fetchJson(app + "?ca=ClientApi_Message.Read&usr=reader4", ("type=system&id=" + second.getJSONObject("body").getIntValue("id")).getBytes(StandardCharsets.UTF_8));
        assertEquals(1, fetchJson(app + "?ca=ClientApi_Message.HasNew&usr=reader4&type=system", null)
                .getJSONObject("body").getJSONObject("system").getIntValue("num"));
        JSONObject list = fetchJson(app + "?ca=ClientApi_Message.List&usr=reader4&type=system&lastId=0&turnType=down&pageSize=1", null);
        assertEquals("t2", list.getJSONObject("body").getJSONArray("list").getJSONObject(0).getString("title"));
        assertEquals(1, list.getJSONObject("body").getJSONObject("page").getIntValue("has_next"));
    }

    @Test
    public void signInAnswersOnlyForHeldAccounts() throws Exception {
        String uc = base + "/nd_usr/out/login/";
        assertEquals(AppServer.CODE_NO_ACCOUNT, fetchJson(uc + "loginByPhonePwd", "phone=13800000000".getBytes(StandardCharsets.UTF_8)).getIntValue("code"));
        JSONObject visitor = fetchJson(uc + "loginByVisitor", "channelId=1".getBytes(StandardCharsets.UTF_8)).getJSONObject("body");
        JSONObject signed = fetchJson(uc + "signByPhonePwd", "phone=13800000000".getBytes(StandardCharsets.UTF_8)).getJSONObject("body");
        JSONObject login = fetchJson(uc + "loginByPhonePwd", "phone=13800000000".getBytes(StandardCharsets.UTF_8));
        assertEquals(0, login.getIntValue("code"));
        assertEquals(signed.getString("userName"), login.getJSONObject("body").getString("userName"));
        assertTrue(!visitor.getString("userName").equals(signed.getString("userName")));
        assertEquals("unpaid", fetchJson(base + "/zytc/order/create", "bookId=1".getBytes(StandardCharsets.UTF_8)).getString("msg"));
    }
}
