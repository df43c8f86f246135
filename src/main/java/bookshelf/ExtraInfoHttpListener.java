/*
 * Handles the reply to the request sent by BookShelfUtil.requestExtraInfo. Only event 5 with a
 * non-empty string is processed, and the JSON must carry code 0. The bookList, tingBookList and
 * albumList arrays in its body then become BookExtraInfo records typed 24, 26 and 27, gathered
 * into one list. That list goes to DBAdapter.batchExtraTable in a single call. Any exception is
 * caught and printed, and one raised while parsing skips the save entirely.
 */
package bookshelf;

import android.os.Message;
import android.text.TextUtils;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.plugin.search.BookExtraInfo;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.net.OnHttpEventListener;
import com.torbedor.net.AbsHttpChannel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

final class ExtraInfoHttpListener implements OnHttpEventListener {

    public void onHttpEvent(AbsHttpChannel event, int what, Object msg) {
        if (what == 5) {
            try {
                String string = (String) msg;
                if (!StringUtil.isEmpty(string)) {
                    JSONObject json = new JSONObject(string);
                    // optInt gives 0 when "code" is absent, so such a reply takes the success
                    // branch.
                    int code = json.optInt("code");
                    if (code == 0) {
                        // success
                        ArrayList<BookExtraInfo> bookExtraInfos = new ArrayList<>();
                        JSONObject body = json.optJSONObject("body");
                        JSONArray bookList = body.optJSONArray("bookList"); // 电子书
                        if (bookList != null) {
                            int len = bookList.length();
                            for (int i = 0; i < len; i++) {
                                JSONObject obj = bookList.getJSONObject(i);
                                int bookId = obj.optInt("bookId");
                                String bookName = obj.optString("bookName");
                                int publisherId = obj.optInt("publisherId");
                                String publisher = obj.optString("publisher");
                                int categoryId = obj.optInt("categoryId");
                                String categoryName = obj.optString("categoryName");
                                String author = obj.optString("author");
                                String translator = obj.optString("translator");
                                // E-book records fill publisher, category, author and translator.
                                // The last argument, which the audio records use for the player,
                                // is empty here.
                                BookExtraInfo extraInfo = new BookExtraInfo(bookId,
                                        24, bookName, publisherId,
                                        publisher, categoryId, categoryName, author, translator, "");
                                bookExtraInfos.add(extraInfo);

                                int copyrightCode = obj.optInt("copyrightCode");
                                if (copyrightCode == 40) {
                                    String copyrightMsg = obj.optString("copyrightMsg");
                                    if (APP.getCurrHandler() != null) {
                                        Message message = APP.getCurrHandler().obtainMessage();
                                        message.what = 920042;
                                        message.arg1 = bookId;
                                        if (!TextUtils.isEmpty(copyrightMsg)) {
                                            message.obj = copyrightMsg;
                                        }
                                        APP.getCurrHandler().sendMessage(message);
                                    }
                                }
                            }
                        }
                        JSONArray tingBookList = body.optJSONArray("tingBookList"); // 有声书
                        if (tingBookList != null) {
                            int len = tingBookList.length();
                            for (int i = 0; i < len; i++) {
                                JSONObject obj = tingBookList.getJSONObject(i);
                                int bookId = obj.optInt("bookId");
                                String bookName = obj.optString("bookName");
                                String author = obj.optString("author");
                                String player = obj.optString("player");
                                // Audiobook records have no publisher or category, so both ids are
                                // -1 and both names empty; the player string goes in last.
                                BookExtraInfo extraInfo = new BookExtraInfo(bookId, 26,
                                        bookName, -1, "", -1, "", author, "", player);
                                bookExtraInfos.add(extraInfo);
                            }
                        }
                        JSONArray albumList = body.optJSONArray("albumList"); // 专辑
                        if (albumList != null) {
                            int len = albumList.length();
                            for (int i = 0; i < len; i++) {
                                JSONObject obj = albumList.getJSONObject(i);
                                int bookId = obj.optInt("bookId");
                                String bookName = obj.optString("bookName");
                                // The player comes from speaker.name, or is empty when the speaker
                                // object is missing; albums carry no author.
                                JSONObject speaker = obj.optJSONObject("speaker");
                                String player = speaker != null ? speaker.optString("name") : "";
                                BookExtraInfo extraInfo = new BookExtraInfo(bookId, 27,
                                        bookName, -1, "", -1, "", "", "", player);
                                bookExtraInfos.add(extraInfo);
                            }
                        }

                        // 保存
                        DBAdapter.getInstance().batchExtraTable(bookExtraInfos);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
