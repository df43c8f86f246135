/*
 * Links a book with its counterpart in another reading mode, such as an e-book and its audio
 * edition. loadRelation returns a cached Relation from RelationDAO or fetches one from the server,
 * stores it and hands valid results to a listener. jumpRelation uses the caller's mode and the
 * relation's bit flags to open either the audio player or a readable book. When no readable local
 * file is found, it falls back to a book-detail link or a server-issued command. loadReadSecretKey
 * starts a two-request chain whose second response is run as a JavascriptAction command.
 */
package com.torbedor.iReader.voice;

import android.app.Activity;
import android.content.Intent;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.Entrance.EntranceLauncher;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.idea.HttpJsonChannel;
import com.torbedor.iReader.idea.HttpJsonListener;
import com.torbedor.iReader.idea.HttpJsonResponse;
import com.torbedor.iReader.online.JavascriptAction;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT;
import com.torbedor.iReader.ui.activity.ClubPlayerActivity;
import com.torbedor.iReader.voice.DAO.RelationDAO;
import com.torbedor.iReader.voice.entity.ReadSecretKey;
import com.torbedor.iReader.voice.entity.Relation;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 电子书与有声阅读相互跳转的 管理类
 */
public class RelationManager {

    /**
     * 7,200,000 ms, which is two hours.
     */
    public static final int RELATION_CACHE_TIME = 7200000; //缓存电子书与有声阅读的 关联信息的时间

    /**
     * Single-bit mode flags; each relation type ORs two of them, e.g. RELATION_BOOKS_VOICE = 1|2 =
     * 3 and RELATION_CARTOON_VOICE = 4|2 = 6.
     */
    public static final int READER_BOOKS = 1; //电子书阅读场景
    public static final int READER_VOICE = 2; //有声阅读场景
    public static final int READER_CARTOON = 4; //漫画阅读场景

    public static final int RELATION_BOOKS_VOICE = READER_BOOKS | READER_VOICE; //电子书和有声阅读相互跳转
    public static final int RELATION_CARTOON_BOOKS = READER_CARTOON | READER_BOOKS; //漫画和电子书相互跳转
    public static final int RELATION_CARTOON_VOICE = READER_CARTOON | READER_VOICE; //漫画和有声阅读相互跳转


    private static RelationManager instance;


    private RelationManager() {

    }


    /**
     * Lazily creates the one instance; the lock stops two first callers from both creating it.
     */
    public static RelationManager getInstance() {
        if (instance == null) {
            synchronized (RelationManager.class) {
                if (instance == null) {
                    instance = new RelationManager();
                }
            }
        }
        return instance;
    }



    /**
     * 请求 当前书与有声阅读 关联的书的信息
     *
     * param from 调用场景（READER_BOOKS 电子书阅读 or  READER_VOICE 有声书阅读）
     * @param bookid 当前书的id
     */
    public void loadRelation(final int bookid,final int relationType,final int from,final OnLoadRelationListener listener)
    {
        // The cache is keyed by book id and relation type, and the network is used only when no
        // row exists or the row has expired.
        final Relation relation=RelationDAO.getInstance().query(bookid, relationType);
        if(relation==null||relation.isExpired()) {
            // getFromParams maps only READER_BOOKS and READER_VOICE. Any other value yields null,
            // which concatenates as the text "null".
            String url = URL.URL_RELATION +
                    "&bid=" + bookid +"&from="+ getFromParams(from);
            url = URL.appendURLParam(url);

            HttpJsonChannel<Relation> channel = new HttpJsonChannel<Relation>() {

                @Override
                protected Relation parseBody(String body) throws JSONException {
                    JSONObject sc = new JSONObject(body);
                    Relation resoult = new Relation();
                    // Reuses the cached row's id, or -1 when there was none. The relation type is
                    // the caller's value, not the server's relationType field.
                    resoult.id=relation==null?-1:relation.id;
                    resoult.time=System.currentTimeMillis();
                    resoult.bookId=bookid;
                    resoult.relationBookId = sc.optInt("relationPzBookId", 0);
                    resoult.relationFineBookId = sc.optInt("relationJzBookId", 0);
                    resoult.relationBookType = sc.optInt("relationType", 0);
                    resoult.relationType=relationType;
                    return resoult;
                }
            };
            channel.setOnHttpJsonEventListener(new HttpJsonListener<Relation>() {
                @Override
                public void onFail(int errroCode, String msg) {

                }

                @Override
                public void onSuccess(HttpJsonResponse<Relation> response) {
                    if(response.body!=null) {
                        // Delete then insert replaces the cached row for this relation.
                        RelationDAO.getInstance().delete(response.body);
                        RelationDAO.getInstance().insert(response.body);
                        // Only valid relations reach the listener. On failure the listener is
                        // never called.
                        if(listener!=null&&response.body.isValid()) {
                            listener.onLoadRelation(response.body);
                        }
                    }
                }
            });
            channel.getUrlString(url);
        }else{
            // A cache hit calls the listener synchronously, before loadRelation returns.
            if(listener!=null&&relation.isValid()) {
                listener.onLoadRelation(relation);
            }
        }
    }

    private String getFromParams(int from){
        switch (from){
            case RelationManager.READER_BOOKS:
                return "read";
            case RelationManager.READER_VOICE:
                return "ting";
        }
        return null;
    }



    /**
     * 根据相关联的书籍 拉起 关联的阅读
     */
    public boolean jumpRelation(Relation relation,int from,int chapter){
        if(relation==null||!relation.isValid()) {
            return false;
        }
        // XOR removes the caller's own mode and leaves the target mode. Example: from 1 with type
        // 3 gives 2, so jumpVoice runs; from 2 with type 3 gives 1, so jumpBook runs. From 1 with
        // type 6 gives 7, which hits default and returns false.
        int relationType=from^relation.relationType;
        switch (relationType){
            case READER_BOOKS:
                jumpBook(relation,chapter);
                break;
            case READER_VOICE:
                jumpVoice(relation, chapter);
                break;
            case READER_CARTOON://跳转漫画未做
                return false;
            default:
                return false;
        }
        return true;
    }


    /**
     * 跳转到有声阅读
     */
    private void jumpVoice(Relation relation,int chapterId) {
        Activity activity = APP.getCurrActivity();
        if (activity != null) {
            Intent intent = new Intent(activity, ClubPlayerActivity.class);
            intent.putExtra(Constants.DATA_REQTYPE, 26);
            intent.putExtra(Constants.DATA_ALBUM_ID, relation.relationBookId);
            intent.putExtra(Constants.DATA_IS_PLAY, true);
            activity.startActivityForResult(intent, 8452);
        }
    }


    /**
     * 跳转到阅读器阅读 电子书
     */
    private void jumpBook(Relation relation,int chapterId) {
        // An id of 0 means there is no counterpart, so the database lookup is skipped.
        BookItem voiceBookItem = relation.relationBookId == 0 ? null : DBAdapter.getInstance().queryBookID(relation.relationBookId);
        BookItem fineBookItem = relation.relationFineBookId == 0 ? null : DBAdapter.getInstance().queryBookID(relation.relationFineBookId);

        String path = null;
        // The fine edition is preferred over the voice-linked book, and items whose mType is 26
        // are passed over.
        if (fineBookItem != null && fineBookItem.mType != 26) {
            path = fineBookItem.mFile; // 直接跳转到普版
        } else if (voiceBookItem != null && voiceBookItem.mType != 26) {
            path = voiceBookItem.mFile; // 直接跳转到有声转普版
        }

        if (path != null) {
            Activity activity = APP.getCurrActivity();
            if (activity != null) {
                Intent intent = new Intent(activity, Activity_BookBrowser_TXT.class);
                intent.putExtra("FilePath", path);
                // The chapter is passed only when the relation is chapter-based.
                if(relation.isRelationByChapter()) {
                    intent.putExtra("gotoChapter", chapterId);
                }
                activity.startActivity(intent);
            }
        } else {
            // With no usable local file, a known fine id opens the bookstore detail page;
            // otherwise the server is asked.
            if (relation.relationFineBookId != 0) {
                EntranceLauncher.open("ireaderpro://native/bookstore/book_detail" + "?bookId=" + relation.relationFineBookId, "");
            } else {
                loadEbk3Book(relation.relationBookId); // 调接口
            }
        }
    }

    /**
     * 调接口,直接打开用户已入库书籍
     */
    public void loadEbk3Book(final int bookId) {
        // Shows a progress dialog, requests the book and, on event code 5, runs the command from
        // the response when status is 0. On event code 0 it shows a failure toast instead.
        String url = URL.URL_VOICE_READ_EBK3 + "&bid=" + bookId;
        url = URL.appendURLParam(url);
        final HttpChannel hc = new HttpChannel();
        hc.setOnHttpEventListener(new OnHttpEventListener() {
            @Override
            public void onHttpEvent(AbsHttpChannel absHttpChannel, int event, Object data) {
                switch (event) {
                    case 5:
                        APP.hideProgressDialog();
                        try {
                            JSONObject json = new JSONObject((String) data);
                            // status and command are required. A missing key or malformed JSON
                            // throws, and the exception is caught and printed after the dialog has
                            // already been hidden.
                            int status = json.getInt("status");
                            String msg = json.optString("msg");
                            String command = json.getString("command");
                            if (status == 0) {
                                JavascriptAction jsAction = new JavascriptAction();
                                jsAction.do_command(command);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case 0:
                        APP.hideProgressDialog();
                        APP.showToast(R.string.reminder_update_fail);
                        break;
                }
            }
        });
        APP.showProgressDialog(APP.getString(R.string.opening_tip),
                new APP.OnDialogEventListener() {

                    @Override
                    public void onCancel(Object parms) {
                        // Cancelling the dialog also cancels the request.
                        hc.cancel();

                    }
                }, null);
        url = URL.appendURLParam(url);
        hc.getUrlString(url);
    }


    /**
     * 获取打开有声书籍秘钥
     */
    public void loadReadSecretKey(final int bookId) {
        String url = URL.URL_READ_SECRET + "&bid=" + bookId;
        url = URL.appendURLParam(url);
        // encStr is required, so parseBody throws when it is missing; btnText and type fall back
        // to empty strings.
        HttpJsonChannel<ReadSecretKey> channel = new HttpJsonChannel<ReadSecretKey>() {

            @Override
            protected ReadSecretKey parseBody(String body) throws JSONException {
                JSONObject sc = new JSONObject(body);
                ReadSecretKey resoult = new ReadSecretKey();
                resoult.btnText = sc.optString("btnText");
                resoult.encStr = sc.getString("encStr");
                resoult.type = sc.optString("type");
                return resoult;
            }
        };
        channel.setOnHttpJsonEventListener(new HttpJsonListener<ReadSecretKey>() {
            @Override
            public void onFail(int errroCode, String msg) {

            }

            @Override
            public void onSuccess(HttpJsonResponse<ReadSecretKey> response) {
                // A successful response starts the second request; failures end the chain
                // silently.
                loadReadBookInfo(response.body);

            }
        });
        channel.getUrlString(url);
    }

    /**
     * 打开有声书籍秘钥获取书籍
     */
    private void loadReadBookInfo(ReadSecretKey key) {
        // The key's encStr is sent as the dk query parameter.
        String url = URL.URL_READ_BOOK + "?dk=" + key.encStr;
        url = URL.appendURLParam(url);
        HttpJsonChannel<String> channel = new HttpJsonChannel<String>() {

            @Override
            protected String parseBody(String body) throws JSONException {
                // The raw body is kept unparsed, because it is run as a command.
                return body;

            }
        };
        channel.setOnHttpJsonEventListener(new HttpJsonListener<String>() {
            @Override
            public void onFail(int errroCode, String msg) {

            }

            @Override
            public void onSuccess(HttpJsonResponse<String> response) {
                JavascriptAction jsAction = new JavascriptAction();
                jsAction.do_command(response.body);
            }
        });
        channel.getUrlString(url);
    }


    /**
     * Callback for loadRelation. It runs synchronously on a cache hit or later after a network
     * response, and it only ever receives valid relations.
     */
    public interface OnLoadRelationListener{
        public void onLoadRelation(Relation relation);
    }
}
