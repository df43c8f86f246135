/*
 * Checks the file, string, date, archive, cipher and template helpers against small fixed inputs.
 * Files go under a JUnit temporary folder that is removed after each test. Robolectric with a
 * plain Application gives the helpers an Android context without starting the app.
 */
package com.torbedor.iReader.tools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ToolsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void pathNamesSplitIntoNameAndExtension() {
        assertEquals("c.txt", FILE.getName("/a/b/c.txt"));
        assertEquals("c", FILE.getNameNoPostfix("/a/b/c.txt"));
        // The extension comes back lower-cased.
        assertEquals("txt", FILE.getExt("/a/b/c.TXT"));
        // Only the last extension is dropped, so archive.tar.gz keeps archive.tar.
        assertEquals("archive.tar", FILE.getNameNoPostfix("/x/archive.tar.gz"));
        // A dot in a directory name is not an extension: noext has none, so the result is empty.
        assertEquals("", FILE.getExt("/a/b.d/noext"));
        // A leading dot does not start an extension, so .nomedia stays whole.
        assertEquals(".nomedia", FILE.getNameNoPostfix("/a/.nomedia"));
    }

    @Test
    public void filesAreWrittenMovedAndDeletedWithTheirDirectories() throws Exception {
        String dir = tmp.getRoot().getAbsolutePath();
        String file = dir + "/books/new/a.txt";
        // The directories books/new do not exist yet; writeFile creates them.
        assertTrue(FILE.writeFile("第一章", file));
        assertEquals("第一章", FILE.read(file));
        // getSize counts bytes, not characters: three Chinese characters take 9 bytes in UTF-8.
        assertEquals("第一章".getBytes(StandardCharsets.UTF_8).length, FILE.getSize(file));

        // The target directory other does not exist either; rename creates it.
        assertTrue(FILE.rename(file, dir + "/other/b.txt"));
        assertFalse(FILE.isExist(file));
        assertEquals("第一章", FILE.read(dir + "/other/b.txt"));

        byte[] buf = new byte[3];
        // Reads 3 bytes from offset 6, bytes 6 to 8, which hold the third 3-byte character.
        assertTrue(FILE.readData(dir + "/other/b.txt", 6, 3, buf, 0));
        assertEquals("章", new String(buf, StandardCharsets.UTF_8));

        // Deleting a directory removes what is inside it, and read then gives null for the missing
        // file.
        assertTrue(FILE.delete(dir + "/books"));
        assertFalse(FILE.isDirExist(dir + "/books"));
        assertNull(FILE.read(dir + "/books/new/a.txt"));
    }

    @Test
    public void stringChecksAndPercents() {
        // The text "null" counts as empty, while "0" does not.
        assertTrue(STR.isEmptyNull("null"));
        assertTrue(STR.isEmptyNull(""));
        assertFalse(STR.isEmptyNull("0"));
        assertTrue(StringUtil.isBlank(" \t"));
        assertFalse(StringUtil.isValid("null"));
        assertTrue(STR.isIpAddress("10.0.0.255"));
        // 256 is out of an octet's range, and three octets are too few.
        assertFalse(STR.isIpAddress("10.0.0.256"));
        assertFalse(STR.isIpAddress("10.0.0"));
        // percentOf takes the part first (5 of 20 is 25), onProgress the total first (50 of 100 is
        // 50); a zero total gives "0" instead of dividing.
        assertEquals("25", StringUtil.percentOf(5, 20));
        assertEquals("50", STR.onProgress(100, 50));
        assertEquals("0", StringUtil.percentOf(3, 0));
        assertTrue(StringUtil.isChinese("书a"));
        assertEquals(2, StringUtil.countEnglishChars("a书B"));
    }

    @Test
    public void datesCompareByDayAndHoursHaveNoLeadingZero() {
        assertEquals(0, DATE.compareYMD("2024-03-05", "2024-03-05"));
        assertTrue(DATE.compareYMD("2024-03-05", "2024-03-04") > 0);
        // An empty date compares as earlier than today.
        assertTrue(DATE.compareYMD(DATE.getDateYMD(), "") > 0);
        String hour = DATE.getDateH();
        // Integer.decode and then String.valueOf give back the same text only when the hour has no
        // leading zero.
        assertEquals(String.valueOf(Integer.decode(hour)), hour);
        // An empty window counts as always in time, as does one that spans the whole day.
        assertTrue(DATE.inThirdAdTime(""));
        assertTrue(DATE.inThirdAdTime("00:00-23:59"));
    }

    @Test
    public void gzipAndZipArchivesRoundTrip() throws Exception {
        byte[] body = "{\"books\":[1,2,3]}".getBytes(StandardCharsets.UTF_8);
        assertArrayEquals(body, GZipUtil.decompress(GZipUtil.compress(body)));
        assertArrayEquals(body, CryptoUtil.decrypt(CryptoUtil.encrypt(body)));
        // Bytes that are not gzip data give null.
        assertNull(Zip.unGZip(body));

        String dir = tmp.getRoot().getAbsolutePath();
        FILE.writeFile("<map/>", dir + "/prefs/ReadSetting.xml");
        FILE.writeFile("<map>g</map>", dir + "/prefs/GeneralSetting.xml");
        // The missing file is left out of the archive instead of failing the call.
        Zip.ZipFiles(Arrays.asList(dir + "/prefs/ReadSetting.xml", dir + "/prefs/GeneralSetting.xml",
                dir + "/prefs/missing.xml"), dir + "/backup.zip");
        assertTrue(new UnzipUtil().unzip(dir + "/backup.zip", dir + "/restore/", true));
        // The entry comes back directly under restore/, without the prefs directory, so the
        // archive keeps file names only.
        assertEquals("<map>g</map>", FILE.read(dir + "/restore/GeneralSetting.xml"));
        assertFalse(new File(dir + "/restore/missing.xml").exists());
    }

    @Test
    public void requestKeysAndBodiesEncryptAndDecrypt() throws Exception {
        String key = AES.getRandomKey();
        assertEquals(16, key.length());
        // AesUtil seals with the same format AES opens, so the round trip gives back the text.
        String sealed = AesUtil.encrypt("{\"user\":\"张三\"}", key);
        assertEquals("{\"user\":\"张三\"}", AES.decrypt(sealed, key));

        java.security.KeyPairGenerator gen = java.security.KeyPairGenerator.getInstance("RSA");
        gen.initialize(1024);
        java.security.KeyPair pair = gen.generateKeyPair();
        String pub = BASE64.encode(pair.getPublic().getEncoded());
        java.security.Signature signer = java.security.Signature.getInstance("SHA1WithRSA");
        signer.initSign(pair.getPrivate());
        signer.update("{\"monitor_err_stream\":true}".getBytes(StandardCharsets.UTF_8));
        String sign = BASE64.encode(signer.sign());
        // doCheck verifies a SHA1WithRSA signature against a Base64 X.509 public key; changing one
        // value in the text makes it fail.
        assertTrue(RSA.doCheck("{\"monitor_err_stream\":true}", sign, pub));
        assertFalse(RSA.doCheck("{\"monitor_err_stream\":false}", sign, pub));

        javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(javax.crypto.Cipher.DECRYPT_MODE, pair.getPrivate());
        // RSA.encrypt's Base64 output opens with PKCS#1 padding and the private key, giving back
        // the AES key.
        byte[] plain = cipher.doFinal(BASE64.decode(RSA.encrypt(key, pub)));
        assertEquals(key, new String(plain, StandardCharsets.UTF_8));
    }

    @Test
    public void templatesFillKnownNamesOnly() {
        Map<String, String> vars = new HashMap<>();
        vars.put("path_books", "/sdcard/iReader/books/");
        assertEquals("/sdcard/iReader/books/.chap", Templete.render("${path_books}.chap", vars));
        // A name that is missing from the map empties the whole result, not just its own place.
        assertEquals("", Templete.render("${path_cache}log", vars));
        assertEquals("202cb962ac59075b964b07152d234b70", MD5.getMD5("123"));
    }
}
