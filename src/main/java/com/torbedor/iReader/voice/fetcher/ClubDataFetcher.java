/*
 * Static helpers for audio book data. loadBookInfo and loadChapterList build a request URL and
 * send it on an HttpChannel. On a reply event they unwrap it with body, which throws when the
 * reply's code is not 0. The listener then gets onFinish, or onError on a failed event or any
 * thrown exception. insertBook adds an album to the shelf database through DBAdapter only when
 * queryBookExist finds no book with that id and type.
 */
package com.torbedor.iReader.voice.fetcher;

import com.alibaba.fastjson.JSON;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.tools.SDCARD;
import com.torbedor.iReader.voice.entity.ChapterBean;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;
import java.util.Map;

/**
 * 有声数据: album info and chapter lists from the server, and albums on the shelf.
 */
public class ClubDataFetcher {

    /**
     * Puts the album of map ("albumId", "albumName", "player") on the shelf, unless it is there.
     */
    public static void insertBook(int type, Map<String, String> map) {
        // A missing or non-numeric albumId makes parseInt throw a NumberFormatException.
        int albumId = Integer.parseInt(map.get("albumId"));
        if (queryBookExist(albumId, type)) {
            return;
        }
        // The book's path is built from the album id: albumId 100 gives
        // "iReader/ting/info/100_bk.a" under the SD card cache dir.
        BookItem book = new BookItem(SDCARD.getCacheSDCardDir() + "iReader/ting/info/" + albumId + "_bk.a");
        book.mBookID = albumId;
        book.mName = map.get("albumName");
        book.mAuthor = map.get("player");
        book.mType = type;
        // The read time is the insert time, in milliseconds.
        book.mReadTime = System.currentTimeMillis();
        DBAdapter.getInstance().insertBook(book);
    }

    public static boolean queryBookExist(int id, int type) {
        return DBAdapter.getInstance().queryBookID(id, type) != null;
    }

    /**
     * Album info of bookId; audioId names one of its audios (the server answers for its album).
     */
    public static void loadBookInfo(final int type, final int bookId, final int audioId,
                                    final PluginRely.OnLoadBookInfoListener listener) {
        String url = URL.appendURLParam(URL.URL_VOICE_ALBUM_INFO) + "&reqType=" + type + "&id=" + bookId
                + "&audioId=" + audioId;
        HttpChannel channel = new HttpChannel();
        channel.setOnHttpEventListener(new OnHttpEventListener() {
            @Override
            public void onHttpEvent(AbsHttpChannel c, int eventType, Object data) {
                // Without a listener the request is still sent, but its reply is dropped.
                if (listener == null) {
                    return;
                }
                // Event 0 reports an error with no exception; event 5 passes on the reply's body,
                // and a nonzero code reaches onError with the server's msg.
                if (eventType == 0) {
                    listener.onError(null);
                } else if (eventType == 5) {
                    try {
                        listener.onFinish(bookId, type, body((String) data));
                    } catch (Exception e) {
                        listener.onError(e);
                    }
                }
            }
        });
        // Reads with CACHE_ELSE_NET, unlike loadChapterList, whose cache mode comes from the
        // caller.
        channel.getUrlString(url, HttpChannel.CacheMode.CACHE_ELSE_NET.ordinal(), 1);
    }

    /**
     * A page of the album's chapters (pageSize -1: all of them), read with the cache mode
     * requestType. The listener, when there is one, gets the chapters' json and the chapters.
     */
    public static void loadChapterList(final int type, final int bookId, int pageSize, int page,
                                       final PluginRely.OnChapterLoadListener listener, int requestType) {
        // Example: type 26, bookId 100, pageSize -1 and page 1 append
        // "&reqType=26&id=100&pageSize=-1&page=1".
        String url = URL.appendURLParam(URL.URL_VOICE_CHAPTER_LIST) + "&reqType=" + type + "&id=" + bookId
                + "&pageSize=" + pageSize + "&page=" + page;
        HttpChannel channel = new HttpChannel();
        channel.setOnHttpEventListener(new OnHttpEventListener() {
            @Override
            public void onHttpEvent(AbsHttpChannel c, int eventType, Object data) {
                if (listener == null) {
                    return;
                }
                if (eventType == 0) {
                    listener.onError(null);
                } else if (eventType == 5) {
                    try {
                        String json = body((String) data);
                        // The body may be an object holding "list" or already an array:
                        // {"list":[...]} becomes its array, and an object without "list" becomes
                        // "[]".
                        if (json.startsWith("{")) {
                            JSONArray list = new JSONObject(json).optJSONArray("list");
                            json = list == null ? "[]" : list.toString();
                        }
                        List<ChapterBean> chapters = JSON.parseArray(json, ChapterBean.class);
                        for (ChapterBean chapter : chapters) {
                            // Any parsed type and book id are overwritten with the request's, so
                            // each chapter carries the ids it was asked for.
                            chapter.mType = type;
                            chapter.mBookId = bookId;
                        }
                        // The listener gets the array text, not the whole reply.
                        listener.onFinish(bookId, type, json, chapters);
                    } catch (Exception e) {
                        listener.onError(e);
                    }
                }
            }
        });
        // requestType is used as the HttpChannel cache mode ordinal, the same way loadBookInfo
        // passes CACHE_ELSE_NET.ordinal().
        channel.getUrlString(url, requestType, 1);
    }

    /**
     * The "body" of a reply {code, msg, body}; a failed code throws.
     */
    static String body(String reply) throws Exception {
        // Example: {"code":0,"msg":"","body":{"list":[]}} returns "{"list":[]}"; a missing code
        // counts as -1 and throws, and a missing body gives "".
        JSONObject json = new JSONObject(reply);
        if (json.optInt("code", -1) != 0) {
            throw new Exception(json.optString("msg"));
        }
        Object body = json.opt("body");
        return body == null ? "" : body.toString();
    }
}
