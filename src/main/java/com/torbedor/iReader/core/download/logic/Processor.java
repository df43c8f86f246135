/*
 * Abstract per-module strategy behind a download component: a subclass bound to one type and book
 * id supplies the file manager, the storage path layout, purchase calls, bookshelf insertion and
 * book, asset and chapter loading for that book. Subclasses can post results back through the
 * shared main-thread Handler.
 */
package com.torbedor.iReader.core.download.logic;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.voice.base.VoiceActionCallback;
import com.torbedor.iReader.voice.fee.FeeResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * desc 各模块的特化信息
 */
public abstract class Processor {

    protected int mType;
    protected int mBookId;
    protected Handler mHandler;

    public Processor(int type, int bookId) {
        mType = type;
        mBookId = bookId;
        // Bound to the main looper, so anything posted here runs on the UI thread whichever thread
        // created the processor.
        mHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Default no-op lifecycle hooks; ProcessorVoice overrides both to forward to its fee helper.
     */
    public void resume() {
    }

    public void pause() {
    }

    /**
     * 组件特化的文件管理者
     */
    @NonNull
    public abstract IFileManager getFileManager();


    /**
     * 组件特化的路径管理者
     */
    @NonNull
    public abstract IStoragePath getStroageManager();


    /**
     * 特化的购买接口
     */
    public abstract void fee(boolean isBatch, int cid, String fromPage, int key, VoiceActionCallback<FeeResponse> callback);

    public abstract void fee(boolean isBatch, ArrayList<Integer> cids, String fromPage, int key, VoiceActionCallback<FeeResponse> callback);

    public abstract void insertBookShelf(int bookId, String bookName, int type, String author);

    public abstract boolean queryBookExist(int id, int type);

    public abstract void queryAsset(VoiceActionCallback<List<Integer>> callback);

    public abstract void loadBookInfo(int reqType, PluginRely.OnLoadBookInfoListener callback);

    public abstract void loadChapterList(int requestType, PluginRely.OnChapterLoadListener callback);

    public abstract void loadChapterListFromJson(int cacheMode, int pageSize, String json, PluginRely.OnChapterLoadListener callback);
}
