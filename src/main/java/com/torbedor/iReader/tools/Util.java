package com.torbedor.iReader.tools;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;
import android.view.inputmethod.InputMethodManager;

import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.idea.bean.ServerIdeaBean;
import com.torbedor.iReader.Entrance.EntranceLauncher;
import com.vellelor.iReaderFree.R;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * The app's general helpers: screen units, reflection on framework fields, URL parameters,
 * times and dates, colours, device checks and small UI actions.
 */
public class Util {
    /** A scratch date and formatter for list rows that format on the UI thread. */
    public static final Date mDate = new Date();
    public static final DateFormat mDateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);

    private static final long QUICK_CLICK_INTERVAL = 500;
    private static long sLastClickTime;
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());
    private static final Pattern PHONE = Pattern.compile("^1\\d{10}$");
    /** The ROT47 range: printable ASCII but the space. */
    private static final int ROT_FIRST = 33;
    private static final int ROT_COUNT = 94;

    private static Context context() {
        return AppContext.get();
    }

    /* ---------------- screen units ---------------- */

    private static DisplayMetrics metrics(Context context) {
        return (context == null ? Resources.getSystem() : context.getResources()).getDisplayMetrics();
    }

    /** dp to whole pixels, rounded. */
    public static int dipToPixel(Context context, float dip) {
        return (int) (dip * metrics(context).density + 0.5f);
    }

    public static int dipToPixel(Resources res, float dip) {
        return (int) (dip * res.getDisplayMetrics().density + 0.5f);
    }

    public static int dipToPixel(float dip) {
        return dipToPixel(context(), dip);
    }

    public static int dipToPixel2(Context context, float dip) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, metrics(context));
    }

    public static int dipToPixel2(float dip) {
        return dipToPixel2(context(), dip);
    }

    /** dp to pixels, not rounded. */
    public static float dipToPixel3(Context context, float dip) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, metrics(context));
    }

    public static int dipToPixel4(float dip) {
        return Math.round(dip * metrics(context()).density);
    }

    /** Inches to pixels on the screen's vertical density. */
    public static int inToPixel(Context context, float inch) {
        return (int) (inch * metrics(context).ydpi + 0.5f);
    }

    public static float pixelToIn(Context context, float pixel) {
        return pixel / metrics(context).ydpi;
    }

    public static int sp2px(Context context, float sp) {
        return (int) (sp * metrics(context).scaledDensity + 0.5f);
    }

    public static int getStatusBarHeight() {
        Context context = context();
        Resources res = context == null ? Resources.getSystem() : context.getResources();
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    /** The height of the navigation bar below the activity's content, 0 if there is none. */
    public static int getBottomStatusHeight(Activity activity) {
        DisplayMetrics real = new DisplayMetrics();
        DisplayMetrics shown = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(real);
        activity.getWindowManager().getDefaultDisplay().getMetrics(shown);
        return Math.max(0, real.heightPixels - shown.heightPixels);
    }

    /** The height of Meizu's smart bar, 0 on other phones. */
    public static int getMZSmartBarHeight() {
        if (!isFlyme()) {
            return 0;
        }
        try {
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            int id = c.getField("mz_action_button_min_height").getInt(null);
            return context().getResources().getDimensionPixelSize(id);
        } catch (Throwable e) {
            return 0;
        }
    }

    public static float getFractionFromAttribute(Context context, int attr) {
        TypedValue value = new TypedValue();
        if (context.getTheme().resolveAttribute(attr, value, true) && value.type == TypedValue.TYPE_FRACTION) {
            return value.getFraction(1, 1);
        }
        return 0f;
    }

    /* ---------------- reflection ---------------- */

    /** The field of the class or one of its superclasses, made accessible; null if none. */
    public static Field getFieldInClass(Class<?> clazz, String name) {
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException ignored) {
            }
        }
        return null;
    }

    /** The value of the object's field (declared in its class or a superclass). */
    public static Object getField(Object obj, String name) {
        if (obj == null) {
            return null;
        }
        Field f = getFieldInClass(obj.getClass(), name);
        try {
            return f == null ? null : f.get(obj);
        } catch (IllegalAccessException e) {
            LOG.e(e);
            return null;
        }
    }

    /** Sets the field declared by the object's own class. */
    public static boolean setField(Object obj, String name, Object value) {
        if (obj == null) {
            return false;
        }
        try {
            Field f = obj.getClass().getDeclaredField(name);
            f.setAccessible(true);
            f.set(obj, value);
            return true;
        } catch (Exception e) {
            return setFieldAllClass(obj, name, value);
        }
    }

    /** Sets the field wherever in the class chain it is declared. */
    public static boolean setFieldAllClass(Object obj, String name, Object value) {
        if (obj == null) {
            return false;
        }
        Field f = getFieldInClass(obj.getClass(), name);
        if (f == null) {
            return false;
        }
        try {
            f.set(obj, value);
            return true;
        } catch (IllegalAccessException e) {
            LOG.e(e);
            return false;
        }
    }

    /** The method of the class or a superclass, made accessible; null if none. */
    public static Method getMethod(Class<?> clazz, String name, Class<?>... params) {
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            try {
                Method m = c.getDeclaredMethod(name, params);
                m.setAccessible(true);
                return m;
            } catch (NoSuchMethodException ignored) {
            }
        }
        return null;
    }

    /* ---------------- settings ---------------- */

    public static void setSetting(SharedPreferences sp, String key, int value) {
        sp.edit().putInt(key, value).apply();
    }

    public static void setSetting(SharedPreferences sp, String key, long value) {
        sp.edit().putLong(key, value).apply();
    }

    public static void setSetting(SharedPreferences sp, String key, float value) {
        sp.edit().putFloat(key, value).apply();
    }

    public static void setSetting(SharedPreferences sp, String key, boolean value) {
        sp.edit().putBoolean(key, value).apply();
    }

    public static void setSetting(SharedPreferences sp, String key, String value) {
        sp.edit().putString(key, value).apply();
    }

    /** The int setting; a value stored as text is parsed, and an unreadable one gives defValue. */
    public static int getIntValue(SharedPreferences sp, String key, int defValue) {
        try {
            return sp.getInt(key, defValue);
        } catch (ClassCastException e) {
            try {
                return Integer.parseInt(sp.getString(key, String.valueOf(defValue)));
            } catch (Exception e2) {
                return defValue;
            }
        }
    }

    /** The text setting; one stored as another type gives its text. */
    public static String getStrValue(SharedPreferences sp, String key, String defValue) {
        try {
            return sp.getString(key, defValue);
        } catch (ClassCastException e) {
            Object value = sp.getAll().get(key);
            return value == null ? defValue : String.valueOf(value);
        }
    }

    /* ---------------- streams and files ---------------- */

    public static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception e) {
                LOG.e(e);
            }
        }
    }

    /** Reads the stream to its end as UTF-8 and closes it; null if it fails. */
    public static String readString(InputStream in) {
        if (in == null) {
            return null;
        }
        try {
            return new String(FILE.readAll(in), StandardCharsets.UTF_8);
        } catch (IOException e) {
            LOG.e(e);
            return null;
        } finally {
            close(in);
        }
    }

    /** The UTF-8 text of the file; null if it can't be read. */
    public static String readString(String path) {
        return FILE.read(path);
    }

    /** The text of a JSON file, trimmed; null if it can't be read. */
    public static String readJson(String path) {
        String text = FILE.read(path);
        return text == null ? null : text.trim();
    }

    public static String readGzipData(String path) {
        byte[] data = FILE.readToByte(path);
        if (data == null) {
            return null;
        }
        GZIPInputStream in = null;
        try {
            in = new GZIPInputStream(new java.io.ByteArrayInputStream(data));
            return new String(FILE.readAll(in), StandardCharsets.UTF_8);
        } catch (IOException e) {
            LOG.e(e);
            return null;
        } finally {
            close(in);
        }
    }

    public static boolean saveGzipData(String path, String data) {
        if (data == null) {
            return false;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        GZIPOutputStream out = null;
        try {
            out = new GZIPOutputStream(bytes);
            out.write(data.getBytes(StandardCharsets.UTF_8));
            out.finish();
        } catch (IOException e) {
            LOG.e(e);
            return false;
        } finally {
            close(out);
        }
        return FILE.writeFile(bytes.toByteArray(), path);
    }

    /** Tries a write on the sd card and tells how it went, for error reports. */
    public static String testWriteFile() {
        File dir = Environment.getExternalStorageDirectory();
        File test = new File(dir, ".ireader_write_test");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(test);
            out.write(1);
            return "testWriteFile ok, state=" + Environment.getExternalStorageState();
        } catch (Exception e) {
            return "testWriteFile fail, state=" + Environment.getExternalStorageState() + ", " + e;
        } finally {
            close(out);
            test.delete();
        }
    }

    public static String getThrowableInfo(Throwable e) {
        if (e == null) {
            return "";
        }
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        e.printStackTrace(pw);
        pw.flush();
        return sw.toString();
    }

    /**
     * The app's cache encoding of text (ROT47 over printable ASCII): applying it twice gives the
     * text back, so the same call encodes and decodes. Other characters stay as they are.
     */
    public static String encrypt(String text) {
        if (text == null) {
            return null;
        }
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            char c = chars[i];
            if (c >= ROT_FIRST && c < ROT_FIRST + ROT_COUNT) {
                chars[i] = (char) (ROT_FIRST + (c - ROT_FIRST + ROT_COUNT / 2) % ROT_COUNT);
            }
        }
        return new String(chars);
    }

    public static String getFileSizeFormatStr(long size) {
        if (size < 1024) {
            return size + "B";
        }
        if (size < 1024 * 1024) {
            return String.format(Locale.US, "%.2fKB", size / 1024f);
        }
        if (size < 1024L * 1024 * 1024) {
            return String.format(Locale.US, "%.2fMB", size / 1024f / 1024f);
        }
        return String.format(Locale.US, "%.2fGB", size / 1024f / 1024f / 1024f);
    }

    /** The image extension of the url ("png", "jpg", ...), "jpg" when it names none. */
    public static String getImageSuffix(String url) {
        if (url != null) {
            String path = url;
            int q = path.indexOf('?');
            if (q >= 0) {
                path = path.substring(0, q);
            }
            String ext = FILE.getExt(path);
            if (ext.equals("png") || ext.equals("jpg") || ext.equals("jpeg") || ext.equals("gif")
                    || ext.equals("webp") || ext.equals("bmp")) {
                return ext;
            }
        }
        return "jpg";
    }

    /** A book name without the characters a file name can't hold. */
    public static String getClearBookName(String name) {
        if (name == null) {
            return "";
        }
        return name.replaceAll("[\\\\/:*?\"<>|\\r\\n\\t]", "").trim();
    }

    /** The text cut to maxLen characters. */
    public static String getMaxLenStr(String str, int maxLen) {
        if (str == null) {
            return "";
        }
        return str.length() <= maxLen ? str : str.substring(0, maxLen);
    }

    /* ---------------- URLs and parameters ---------------- */

    public static String urlEncode(String str) {
        if (str == null) {
            return "";
        }
        try {
            return URLEncoder.encode(str, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return str;
        }
    }

    /** key=value pairs joined by '&', the values url-encoded, in the map's order. */
    public static String getUrledParamStr(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        if (params == null) {
            return "";
        }
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(e.getKey()).append('=').append(urlEncode(e.getValue()));
        }
        return sb.toString();
    }

    /** Like getUrledParamStr, leaving out the parameter skipKey. */
    public static String getUrledParamStr(Map<String, String> params, String skipKey) {
        if (params == null) {
            return "";
        }
        Map<String, String> copy = new LinkedHashMap<>(params);
        copy.remove(skipKey);
        return getUrledParamStr(copy);
    }

    /** key=value pairs sorted by key and joined by '&', not encoded: the text a request signs. */
    public static String getSortedParamStr(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        if (params == null) {
            return "";
        }
        for (Map.Entry<String, String> e : new TreeMap<>(params).entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(e.getKey()).append('=').append(e.getValue() == null ? "" : e.getValue());
        }
        return sb.toString();
    }

    /** The query parameters of the url, decoded, in their order. */
    public static Map<String, String> convertUrl2Map(String url) {
        Map<String, String> map = new LinkedHashMap<>();
        if (url == null) {
            return map;
        }
        int q = url.indexOf('?');
        String query = q >= 0 ? url.substring(q + 1) : url;
        int hash = query.indexOf('#');
        if (hash >= 0) {
            query = query.substring(0, hash);
        }
        for (String pair : query.split("&")) {
            if (pair.length() == 0) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq >= 0 ? pair.substring(0, eq) : pair;
            String value = eq >= 0 ? pair.substring(eq + 1) : "";
            try {
                value = URLDecoder.decode(value, "UTF-8");
            } catch (Exception ignored) {
            }
            map.put(key, value);
        }
        return map;
    }

    /** Appends param to the url's query with '?' or '&'. */
    public static String pinUrlParam(String url, String param) {
        if (TextUtils.isEmpty(param)) {
            return url;
        }
        if (url == null) {
            return param;
        }
        return url + (url.indexOf('?') >= 0 ? (url.endsWith("?") || url.endsWith("&") ? "" : "&") : "?") + param;
    }

    /* ---------------- numbers and text ---------------- */

    public static int convertStr2Int(String str) {
        if (str == null) {
            return 0;
        }
        try {
            return Integer.parseInt(str.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** A mainland mobile number: 11 digits starting with 1. */
    public static boolean isPhoneNumber(String phone) {
        return phone != null && PHONE.matcher(phone.trim()).matches();
    }

    /* ---------------- time ---------------- */

    public static String getTimeFormatStr(long time, String pattern) {
        return getTimeFormatStr(new Date(time), pattern);
    }

    /** The date in the pattern; an empty pattern means "yyyy-MM-dd HH:mm:ss". */
    public static String getTimeFormatStr(Date date, String pattern) {
        if (TextUtils.isEmpty(pattern)) {
            pattern = "yyyy-MM-dd HH:mm:ss";
        }
        return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }

    public static String getyyyy_MM_dd(long time) {
        return getTimeFormatStr(time, "yyyy-MM-dd");
    }

    public static String getyyyy_MM_dd_HH_mm_ss(long time) {
        return getTimeFormatStr(time, "yyyy-MM-dd HH:mm:ss");
    }

    public static String getHH_mm(long time) {
        return getTimeFormatStr(time, "HH:mm");
    }

    /** Today as the number yyyyMMdd. */
    public static int getCurrDate() {
        return Integer.parseInt(getTimeFormatStr(getServerTimeOrPhoneTime(), "yyyyMMdd"));
    }

    /** Whether the yyyyMMdd number is today. */
    public static boolean isToday(int yyyyMMdd) {
        return yyyyMMdd == getCurrDate();
    }

    /** Whether the two times fall on the same day. */
    public static boolean compareToday(long time, long now) {
        Calendar a = Calendar.getInstance();
        a.setTimeInMillis(time);
        Calendar b = Calendar.getInstance();
        b.setTimeInMillis(now);
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }

    public static void setServerTime(long serverTime) {
        DATE.setServerTime(serverTime);
    }

    /** The server's time once it is known, else the phone's. */
    public static long getServerTimeOrPhoneTime() {
        return DATE.getFixedTimeStamp();
    }

    /** Milliseconds from time till now. */
    public static long getTimePassed(long time) {
        return System.currentTimeMillis() - time;
    }

    /** "just now", "n minutes ago", "n hours ago", else the date, for a time passed ms ago. */
    public static String getTimeString(long passed, long time) {
        long minute = 60 * 1000L;
        if (passed < minute) {
            return "刚刚";
        }
        if (passed < 60 * minute) {
            return passed / minute + "分钟前";
        }
        if (passed < 24 * 60 * minute) {
            return passed / (60 * minute) + "小时前";
        }
        return getyyyy_MM_dd(time);
    }

    /** The time of a note as its list shows it: today's as HH:mm, this year's as MM-dd, else the date. */
    public static String getFormatTimeForUgc(long time) {
        long now = System.currentTimeMillis();
        if (compareToday(time, now)) {
            return getHH_mm(time);
        }
        Calendar a = Calendar.getInstance();
        a.setTimeInMillis(time);
        Calendar b = Calendar.getInstance();
        b.setTimeInMillis(now);
        if (a.get(Calendar.YEAR) == b.get(Calendar.YEAR)) {
            return getTimeFormatStr(time, "MM-dd");
        }
        return getyyyy_MM_dd(time);
    }

    /** Whether the previous accepted click was less than interval ms ago; if not, this one is accepted. */
    public static boolean inQuickClick(long interval) {
        long now = System.currentTimeMillis();
        if (now - sLastClickTime >= 0 && now - sLastClickTime < interval) {
            return true;
        }
        sLastClickTime = now;
        return false;
    }

    public static boolean inQuickClick() {
        return inQuickClick(QUICK_CLICK_INTERVAL);
    }

    /* ---------------- colours ---------------- */

    /** The hex colour (as Integer.toHexString gives it) with its alpha replaced: ("ff112233", "7F") is "7F112233". */
    public static String colorChangeAlpha(String hexColor, String alphaHex) {
        String rgb = hexColor == null ? "" : hexColor;
        if (rgb.length() > 6) {
            rgb = rgb.substring(rgb.length() - 6);
        }
        while (rgb.length() < 6) {
            rgb = "0" + rgb;
        }
        return alphaHex + rgb;
    }

    /** The colour as it shows in night mode: at 40 percent of its brightness. */
    public static int getNightColor(int color) {
        return Color.argb(Color.alpha(color), Color.red(color) * 2 / 5, Color.green(color) * 2 / 5, Color.blue(color) * 2 / 5);
    }

    /** The shade laid over images in night mode. */
    public static int getNightShadowColor() {
        return 0x7F000000;
    }

    /** Hue (0..360), saturation and lightness (0..1) of the colour into hsl. */
    public static void rgb2hsl(int color, float[] hsl) {
        float r = Color.red(color) / 255f;
        float g = Color.green(color) / 255f;
        float b = Color.blue(color) / 255f;
        float max = Math.max(r, Math.max(g, b));
        float min = Math.min(r, Math.min(g, b));
        float l = (max + min) / 2f;
        float h;
        float s;
        if (max == min) {
            h = 0f;
            s = 0f;
        } else {
            float d = max - min;
            s = l > 0.5f ? d / (2f - max - min) : d / (max + min);
            if (max == r) {
                h = (g - b) / d + (g < b ? 6f : 0f);
            } else if (max == g) {
                h = (b - r) / d + 2f;
            } else {
                h = (r - g) / d + 4f;
            }
            h *= 60f;
        }
        hsl[0] = h;
        hsl[1] = s;
        hsl[2] = l;
    }

    /** The opaque colour of hue h (0..360), saturation s and lightness l (0..1). */
    public static int hsl2rgb(float h, float s, float l) {
        float r;
        float g;
        float b;
        if (s == 0f) {
            r = g = b = l;
        } else {
            float q = l < 0.5f ? l * (1f + s) : l + s - l * s;
            float p = 2f * l - q;
            float hk = h / 360f;
            r = hue2rgb(p, q, hk + 1f / 3f);
            g = hue2rgb(p, q, hk);
            b = hue2rgb(p, q, hk - 1f / 3f);
        }
        return Color.rgb(Math.round(r * 255f), Math.round(g * 255f), Math.round(b * 255f));
    }

    private static float hue2rgb(float p, float q, float t) {
        if (t < 0f) {
            t += 1f;
        }
        if (t > 1f) {
            t -= 1f;
        }
        if (t < 1f / 6f) {
            return p + (q - p) * 6f * t;
        }
        if (t < 1f / 2f) {
            return q;
        }
        if (t < 2f / 3f) {
            return p + (q - p) * (2f / 3f - t) * 6f;
        }
        return p;
    }

    /** The colour, at half alpha while pressed or disabled. */
    public static ColorStateList getSelectorColor(int color) {
        int pressed = (0x7F << 24) | (color & 0x00FFFFFF);
        return new ColorStateList(new int[][]{{android.R.attr.state_pressed}, {-android.R.attr.state_enabled}, {}},
                new int[]{pressed, pressed, color});
    }

    /** The drawable, at half alpha while pressed. */
    public static Drawable getSelectorDrawable(int resId) {
        Resources res = context().getResources();
        Drawable normal = res.getDrawable(resId).mutate();
        Drawable pressed = res.getDrawable(resId).mutate();
        pressed.setAlpha(0x7F);
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_pressed}, pressed);
        drawable.addState(new int[]{}, normal);
        return drawable;
    }

    /* ---------------- device ---------------- */

    private static String systemProperty(String key) {
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Object value = c.getMethod("get", String.class).invoke(null, key);
            return value == null ? "" : value.toString();
        } catch (Throwable e) {
            return "";
        }
    }

    public static boolean isMIUI() {
        return !TextUtils.isEmpty(systemProperty("ro.miui.ui.version.name"));
    }

    public static boolean isFlyme() {
        String display = Build.DISPLAY;
        return display != null && display.toLowerCase(Locale.US).contains("flyme");
    }

    public static boolean isVivoPhone() {
        return Build.MANUFACTURER != null && Build.MANUFACTURER.toLowerCase(Locale.US).contains("vivo");
    }

    /** Whether the phone is of the brand and runs a system below Android 5.0. */
    public static boolean isBrandAndLowerAndroid50(String brand) {
        return Build.BRAND != null && Build.BRAND.toLowerCase(Locale.US).contains(brand.toLowerCase(Locale.US))
                && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP;
    }

    /** Turns MIUI's own eye-protection (reading) mode on or off where the system has it. */
    public static void changeProtectEyesMIUILocal(boolean on) {
        if (!isMIUI()) {
            return;
        }
        try {
            android.provider.Settings.System.putInt(context().getContentResolver(), "screen_paper_mode_enabled", on ? 1 : 0);
        } catch (Exception e) {
            LOG.e(e);
        }
    }

    /** Keeps the accessibility manager of the context from holding views (a known WebView leak). */
    public static void disableAccessibility(Context context) {
        if (context == null || Build.VERSION.SDK_INT != Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return;
        }
        try {
            AccessibilityManager am = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
            if (am != null && am.isEnabled()) {
                Method set = am.getClass().getDeclaredMethod("setState", int.class);
                set.setAccessible(true);
                set.invoke(am, 0);
            }
        } catch (Throwable e) {
            LOG.e(e);
        }
    }

    /** The shell command that opens the feedback page once the app is uninstalled. */
    public static String getUninstallCmd(String installerPath, String info) {
        if (TextUtils.isEmpty(installerPath)) {
            return "";
        }
        return installerPath + " " + info;
    }

    /* ---------------- threads ---------------- */

    public static void runOnUiThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            sMainHandler.post(runnable);
        }
    }

    public static void postMainThread(Runnable runnable) {
        sMainHandler.post(runnable);
    }

    /* ---------------- views ---------------- */

    public static void overridePendingTransition(Activity activity, int enterAnim, int exitAnim) {
        if (activity != null) {
            activity.overridePendingTransition(enterAnim, exitAnim);
        }
    }

    /** Makes a translucent activity opaque again (Activity.convertFromTranslucent is hidden). */
    public static void convertActivityFromTranslucent(Activity activity) {
        try {
            Method m = getMethod(Activity.class, "convertFromTranslucent", new Class[0]);
            if (m != null) {
                m.invoke(activity);
            }
        } catch (Throwable e) {
            LOG.e(e);
        }
    }

    public static void closeHardwareAccelerated(View view) {
        if (view != null) {
            view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    public static void hideSoftKeyboard(View view) {
        if (view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void setContentDesc(View view, String desc) {
        if (view != null) {
            view.setContentDescription(desc);
        }
    }

    /** Side margins for content put in the middle of an alert dialog. */
    public static void applyAlertDialogCenterMargin(View view) {
        if (view == null) {
            return;
        }
        int side = dipToPixel(view.getContext(), 24);
        int top = dipToPixel(view.getContext(), 10);
        if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) view.getLayoutParams()).setMargins(side, top, side, 0);
        } else {
            view.setPadding(side, top, side, view.getPaddingBottom());
        }
    }

    public static boolean setClipTxt(String text) {
        try {
            ClipboardManager cm = (ClipboardManager) context().getSystemService(Context.CLIPBOARD_SERVICE);
            cm.setPrimaryClip(ClipData.newPlainText(null, text));
            return true;
        } catch (Exception e) {
            LOG.e(e);
            return false;
        }
    }

    public static CharSequence getClipTxt() {
        try {
            ClipboardManager cm = (ClipboardManager) context().getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = cm.getPrimaryClip();
            if (clip != null && clip.getItemCount() > 0) {
                return clip.getItemAt(0).getText();
            }
        } catch (Exception e) {
            LOG.e(e);
        }
        return null;
    }

    /* ---------------- engine key codes ---------------- */

    /** The engine's key code: 1 page up (volume up), 2 page down (volume down), 0 others. */
    public static int getJNIKeyEventCode(KeyEvent event) {
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_PAGE_UP:
                return 1;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_DPAD_DOWN:
            case KeyEvent.KEYCODE_PAGE_DOWN:
                return 2;
            default:
                return 0;
        }
    }

    /** The engine's key action: 0 down, 1 up. */
    public static int getJNIKeyEventAction(KeyEvent event) {
        return event.getAction() == KeyEvent.ACTION_UP ? 1 : 0;
    }

    /** The engine's touch action: 0 down, 1 move, 2 up, 3 cancel. */
    public static int getJNIMotionEventAction(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return 0;
            case MotionEvent.ACTION_MOVE:
                return 1;
            case MotionEvent.ACTION_UP:
                return 2;
            default:
                return 3;
        }
    }

    /* ---------------- app actions ---------------- */

    public static void clickEvent(Map<String, String> params) {
        BEvent.clickEvent(params, true, null);
    }

    public static void showEvent(Map<String, String> params) {
        BEvent.showEvent(params, true, null);
    }

    /** Opens the store page of the book. */
    public static void launchBookDetail(int bookId) {
        EntranceLauncher.open("ireaderpro://native/bookstore/book_detail?bookId=" + bookId, "");
    }

    /** Shows a toast and returns true when the sd card can't be written. */
    public static boolean toastSdcard() {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return false;
        }
        APP.showToast(R.string.tip_sdcard_error);
        return true;
    }

    /** msg with linkText as a link that opens the dialer on the customer service number. */
    public static CharSequence getSpanJumpDial(String msg, String linkText) {
        SpannableStringBuilder sb = new SpannableStringBuilder(msg == null ? "" : msg);
        int start = TextUtils.isEmpty(linkText) ? -1 : sb.toString().indexOf(linkText);
        if (start < 0 && !TextUtils.isEmpty(linkText)) {
            start = sb.length();
            sb.append(linkText);
        }
        if (start >= 0) {
            sb.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    dialCustomer(widget.getContext());
                }
            }, start, start + linkText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return sb;
    }

    private static void dialCustomer(Context context) {
        try {
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + context.getString(R.string.about_telphone)));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            LOG.e(e);
        }
    }

    /** A dialog with the message and a button that calls customer service. */
    public static void showDialogWithPhoneCustomer(String title, String msg) {
        final Activity activity = APP.getCurrActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(msg)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(R.string.account_phone_customer, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialCustomer(activity);
                    }
                })
                .show();
    }

    /** Newest ideas first. */
    public static void sortServerIdeaBeanList(List<ServerIdeaBean> beans) {
        if (beans == null || beans.size() < 2) {
            return;
        }
        Collections.sort(beans, new Comparator<ServerIdeaBean>() {
            @Override
            public int compare(ServerIdeaBean lhs, ServerIdeaBean rhs) {
                return Long.compare(rhs.getIdeaTime(), lhs.getIdeaTime());
            }
        });
    }
}
