/*
 * Static helpers for the bookshelf: cover download URLs, turning a JSON array of name/url objects
 * into joined text with optional click spans, keyword filtering of shelf items, copying a book's
 * reading state onto its cover view, and opening search. The extra-info path starts in
 * loadExtraBooks. It creates the extra table if needed and, for each of the three resource types,
 * takes CollectionUtil.difference of all book ids and all extra-table ids. It joins each result
 * into a comma list and passes the lists to requestExtraInfo, whose reply ExtraInfoHttpListener
 * parses and stores.
 */
package bookshelf;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.util.ArrayMap;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.BaseAccountRequest;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.bookshelf.search.BookSearchManager;
import com.torbedor.iReader.bookshelf.ui.widget.BookShelfCoverView;
import com.torbedor.iReader.plugin.PluginFactory;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.reject.VersionCode;
import com.torbedor.iReader.tools.CollectionUtil;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.net.HttpChannel;
import com.torbedor.read.iReader.plugin.R;

import java.util.ArrayList;
import java.util.List;

import com.torbedor.iReader.bookshelf.item.BookStatus;
import model.BookItem2;

public class BookShelfUtil {
    public static final String PREF_OPEN_BOOK_ORDER_KEEP = "openBookOrderKeep";
    public static final String PREF_DISABLE_CLOSE_ANIM = "disableCloseAnim";

    /**
     * Types 26 and 27 (audiobook, album) always get a voice-cover URL, signed over usr and bookId.
     * Other types get a plain cover URL, but only for a non-zero id. Any non-empty URL gets "&p5="
     * plus the device LCD type, so id 0 of another type returns an empty string without that
     * suffix.
     */
    public static String getCoverDownloadUrl(int type, int id) {
        String url = "";
        switch (type) {
            case 26: // 有声书、专辑
            case 27:
                url = URL.URL_VOICE_COVER_DOWNLOAD + id + "&resType=" + type;
                url = PluginRely.appendURLParamWithSign(url, "usr", "bookId");
                break;
            default:
                if (id != 0) {
                    url = URL.URL_COVER_DOWNLOAD + id;
                }
                break;
        }
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        return url + "&p5=" + DeviceInfor.getLCDType();
    }

    /**
     * 作者之间加入连接，用顿号隔开
     */
    public static SpannableStringBuilder buildNameLinks(boolean decorateLink, String prefix,
                                                        String jsonStr) {
        // Returns null for empty input, for JSON that fails to parse or holds a non-object entry
        // (the cast throws into the catch), or when no entry has a name. Nameless entries are
        // skipped. The prefix goes only before the first kept name, and later names get a "、"
        // separator. Example: [{name:A},{name:B,url:u}] with prefix "by " gives "by A、B". With
        // decorateLink, the span for B starts at the separator, so it covers "、B".
        if (StringUtil.isEmpty(jsonStr)) {
            return null;
        }

        SpannableStringBuilder ssb;
        try {
            ssb = new SpannableStringBuilder();
            JSONArray array = JSON.parseArray(jsonStr);
            if (array != null && array.size() > 0) {
                int count = array.size();
                int start = 0;
                boolean isFirst = true;
                for (int i = 0; i < count; i++) {
                    JSONObject obj = (JSONObject) array.get(i);
                    String url = obj.getString("url");
                    String name = obj.getString("name");
                    if (!StringUtil.isEmpty(name)) {
                        if (isFirst) {
                            if (!TextUtils.isEmpty(prefix)) {
                                name = prefix + name;
                            }
                            isFirst = false;
                        } else {
                            name = "、" + name;
                        }
                        start = ssb.length();
                        ssb.append(name);
                        if (decorateLink && !StringUtil.isEmpty(url)) {
                            int end = start + name.length();
                            ssb.setSpan(new UrlClickSpan(APP.getResources().getColor(R.color
                                    .common_blue), url), start, end, Spannable
                                    .SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                    }
                }
            }
            if (ssb.length() == 0) {
                return null;
            }
        } catch (Exception e) {
            return null;
        }
        return ssb;
    }

    /**
     * Reads only the first array element, and a later entry's name is never used even when the
     * first has none. Returns "" for empty or unparsable input, a first entry without a name, or a
     * first entry that is not an object.
     */
    @VersionCode(10500)
    public static String getFirstName(String jsonStr) {
        if (StringUtil.isEmpty(jsonStr)) {
            return "";
        }
        try {
            JSONArray array = JSON.parseArray(jsonStr);
            if (array != null && array.size() > 0) {
                JSONObject obj = (JSONObject) array.get(0);
                String name = obj.getString("name");
                if (!StringUtil.isEmpty(name)) {
                    return name;
                }
            }
        } catch (Exception e) {
        }
        return "";
    }

    /**
     * 通过handler 发送消息通知当前界面
     */
    public static void sendRefreshMessage() {
        Handler handler = APP.getCurrHandler();
        if (handler != null) {
            // Nothing is posted when no current handler is registered.
            handler.sendEmptyMessage(910045);
        }
    }

    /**
     * After the shelf tables were rewritten (cloud restore) the search results are stale.
     */
    public static void resetCache() {
        BookSearchManager.getInstance().clear();
    }

    /**
     * 是否在线阅读的书
     */
    public static boolean isNetBookPath(BookItem2 book) {
        // Only the literal path "Net_Book_Path" counts; a null book or null path gives false.
        return book != null && book.filePath != null && book.filePath.equals("Net_Book_Path");
    }

    /**
     * 根据关键词过滤书籍
     */
    public static List<BookItem2> filterBooks(List<BookItem2> items, String keyWord) {
        // Always returns a new list. An empty keyword copies the input as is, folders included,
        // and a null input gives an empty list. Otherwise folders are flattened: only their
        // children are tested, and a folder entry itself is never added.
        List<BookItem2> list = new ArrayList<>();
        if (TextUtils.isEmpty(keyWord) && items != null) {
            list.addAll(items);
            return list;
        }

        if (items != null && items.size() > 0 && !StringUtil.isEmpty(keyWord)) {
            int count = items.size();
            for (int i = 0; i < count; i++) {
                if (items.get(i).isFolder()) {
                    if (items.get(i).children != null) {
                        for (BookItem2 b : items.get(i).children) {
                            if (matchesKeyword(b, keyWord)) {
                                list.add(b);
                            }
                        }
                    }
                } else {
                    if (matchesKeyword(items.get(i), keyWord)) {
                        list.add(items.get(i));
                    }
                }
            }
        }
        return list;
    }

    @VersionCode(10700)
    private static boolean matchesKeyword(BookItem2 item, String keyWord) {
        // Folders never match. The name test is case-sensitive, while title and author are lowered
        // on both sides. Example: keyword "tol" matches author "Tolstoy" but would not match a
        // name "Tolstoy".
        if (item == null || item.isFolder()) {
            return false;
        }
        if (TextUtils.isEmpty(keyWord)) {
            return true;
        }
        String bookName = item.name;
        if (!TextUtils.isEmpty(bookName) && bookName.contains(keyWord)) {
            return true;
        }
        String title = item.getTitle();
        keyWord = keyWord.toLowerCase();
        if (!TextUtils.isEmpty(title) && title.toLowerCase().contains(keyWord)) {
            return true;
        }
        String author = item.getAuthor();
        if (!TextUtils.isEmpty(author) && author.toLowerCase().contains(keyWord)) {
            return true;
        }
        return false;
    }

    /**
     * 加载书籍阅读状态
     */
    public static void loadCoverState(BookItem2 book, BookShelfCoverView coverView) {
        if (book == null) {
            return;
        }
        // State is looked up by file path. Percent and status are copied onto the book's
        // coverState before the view is updated, so coverView must be non-null whenever book is.
        BookStatus state = DBAdapter.getInstance().initState(book.filePath);
        book.coverState.mPercent = state.mPercent;
        book.coverState.mStatus = state.mStatus;
        coverView.setProgressInfo(state);
    }


    /**
     * 打开搜索
     */
    public static void openSearch(String keyword) {
        // Without a current activity nothing is launched. Otherwise the keyword travels in the
        // bundle under "keyWord" with launch code 3.
        if (APP.getCurrActivity() == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("keyWord", keyword);
        PluginFactory.launchSearchPlugin(APP.getCurrActivity(), bundle, 3);
    }

    public static void loadExtraBooks() {
        // The table must exist before getAllExtraBookid reads it below.
        if (!DBAdapter.getInstance().tableIsExist("extra")) {
            // 创建extra表
            DBAdapter.getInstance().execSQL(DBAdapter.getInstance().getSQLCreateExtraTable());
        }
        // Types follow the trailing comments: 24 e-book, 26 audiobook, 27 album; each list is
        // joined separately.
        List<Integer> bookIds = CollectionUtil.difference(DBAdapter.getInstance().getAllBookid(
                24), DBAdapter.getInstance().getAllExtraBookid(
                24)); // 电子书
        List<Integer> voiceIds = CollectionUtil.difference(DBAdapter.getInstance().getAllBookid(
                26), DBAdapter.getInstance().getAllExtraBookid(
                26)); // 有声书
        List<Integer> albumIds = CollectionUtil.difference(DBAdapter.getInstance().getAllBookid(
                27), DBAdapter.getInstance().getAllExtraBookid(
                27)); // 专辑
        String sBookIds = joinIds(bookIds);
        String sVoiceIds = joinIds(voiceIds);
        String sAlbumIds = joinIds(albumIds);
        requestExtraInfo(sBookIds, sVoiceIds, sAlbumIds);
    }

    /**
     * Only positive ids are kept, joined with commas. A null list, an empty list or one with no
     * positive id gives "". Example: [3, 0, -1, 7] gives "3,7".
     */
    private static String joinIds(List<Integer> ids) {
        String result = "";
        if (ids != null && ids.size() > 0) {
            StringBuilder sIds = new StringBuilder();
            for (int i = 0; i < ids.size(); i++) {
                int id = ids.get(i);
                if (id > 0) {
                    if (sIds.length() > 0) {
                        sIds.append(",");
                    }
                    sIds.append(id);
                }
            }
            result = sIds.toString();
        }
        return result;
    }

    /**
     * 网络请求书籍额外信息
     */
    public static void requestExtraInfo(String bookIds, String voiceIds, String albumIds) {
        if (StringUtil.isEmpty(bookIds) && StringUtil.isEmpty(voiceIds) && StringUtil.isEmpty(albumIds)) {
            // 三项都为空时直接返回
            return;
        }
        // Each non-empty list gets its own parameter (ids, tingIds, albumIds), and usr plus a
        // signature are always added. The parameters are appended to the extra-info URL and
        // fetched with getUrlString; ExtraInfoHttpListener handles the reply.
        HttpChannel request = new HttpChannel();
        request.setOnHttpEventListener(new ExtraInfoHttpListener());
        ArrayMap<String, String> params = new ArrayMap<String, String>();
        if (!StringUtil.isEmpty(bookIds)) {
            params.put("ids", bookIds);
        }
        if (!StringUtil.isEmpty(voiceIds)) {
            params.put("tingIds", voiceIds);
        }
        if (!StringUtil.isEmpty(albumIds)) {
            params.put("albumIds", albumIds);
        }
        params.put("usr", Account.getInstance().getUserName());
        BaseAccountRequest.addSignParam(params);
        String url = URL.appendURLParamNoSign(URL.URL_BOOKRESOURCE_EXTRA) + "&"
                + Util.getUrledParamStr(params, "usr");
        request.getUrlString(url);
    }

    /**
     * When plain, names are wrapped as is, without the prefix, and null comes back for empty
     * names. Otherwise names are parsed as the JSON name array by buildNameLinks with the prefix
     * applied but no link spans.
     */
    @VersionCode(10800)
    public static SpannableStringBuilder buildSpannable(boolean plain, String prefix, String names) {
        if (plain) {
            if (TextUtils.isEmpty(names)) {
                return null;
            }
            return new SpannableStringBuilder(names);
        } else {
            return BookShelfUtil.buildNameLinks(false, prefix, names);
        }
    }
}
