/*
 * Builds and posts note requests for one book. upload wraps a single note in a backup body with
 * the book's id and file key. delete posts the note's unique as a form field. Both go through
 * send, which posts the UTF-8 bytes on a new HttpChannel. It reports false to the listener on an
 * error event, and on a finish event reports whether the reply's code is 0.
 */
package com.torbedor.iReader.idea;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.cloud3.CloudUtil;
import com.torbedor.iReader.idea.bean.NoteBean;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;

/**
 * Sends the ideas of one book to the cloud note store: an added idea goes up with the cloud
 * backup, a deleted one through the note delete request keyed by its unique.
 */
public class IdeaUploader
{
    private static final String TAG = "IdeaUploader";
    /**
     * Event type values that send compares against; any other event type is ignored.
     */
    private static final int EVENT_ERROR = 0;
    private static final int EVENT_FINISH = 5;

    private BookItem mBookItem;

    public IdeaUploader(BookItem bookItem)
    {
        mBookItem = bookItem;
    }

    public void upload(NoteBean note, UploaderListener listener)
    {
        // A null note or book returns at once without calling the listener, so the caller gets no
        // result.
        if (note == null || mBookItem == null)
            return;
        JSONObject item = new JSONObject();
        item.put("uniquecheck", note.unique);
        item.put("positionstart", note.positionS);
        item.put("positionend", note.positionE);
        item.put("summary", note.summary);
        item.put("remark", note.remark);
        item.put("style", note.style);
        item.put("notesType", note.notesType);
        item.put("chapterName", note.chapterName);
        JSONArray items = new JSONArray();
        items.add(item);

        JSONObject base = new JSONObject();
        base.put("bookid", String.valueOf(mBookItem.mBookID));
        base.put("filename", CloudUtil.getFileUnique(mBookItem));
        JSONObject book = new JSONObject();
        book.put("bookbase", base);
        // Percent notes and paragraph notes go under different list keys, and delList is sent as
        // an empty array.
        book.put(note.isPercent() ? "bookScaleNotes" : "booknotes", items);
        book.put("delList", new JSONArray());
        send(URL.appendURLParam(URL.URL_BACKUP), book.toJSONString(), listener);
    }

    public void delete(NoteBean note, UploaderListener listener)
    {
        if (note == null)
            return;
        // The unique is appended as it is, without URL encoding.
        send(URL.appendURLParam(URL.URL_CLOUD_NOTEBOOK_DEL), "notepadId=" + note.unique, listener);
    }

    private void send(String url, String body, final UploaderListener listener)
    {
        HttpChannel channel = new HttpChannel();
        channel.setOnHttpEventListener(new OnHttpEventListener()
        {
            @Override
            public void onHttpEvent(AbsHttpChannel httpChannel, int eventType, Object data)
            {
                if (eventType == EVENT_ERROR)
                {
                    if (listener != null)
                        listener.onResult(false);
                }
                else if (eventType == EVENT_FINISH)
                {
                    boolean ok = false;
                    try
                    {
                        // getIntValue gives 0 for a missing "code", so a reply like {"msg":"x"}
                        // counts as success. A parse failure, including a null data turned into
                        // the text "null", lands in the catch and leaves ok false.
                        ok = JSONObject.parseObject(String.valueOf(data)).getIntValue("code") == 0;
                    }
                    catch (Exception e)
                    {
                        LOG.e(e);
                    }
                    if (listener != null)
                        listener.onResult(ok);
                }
            }
        });
        try
        {
            // If encoding or starting the request throws, it is only logged and the listener is
            // never called.
            channel.getUrlString(url, body.getBytes("UTF-8"));
        }
        catch (Exception e)
        {
            LOG.e(e);
        }
    }

    public interface UploaderListener
    {
        void onResult(boolean success);
    }
}
