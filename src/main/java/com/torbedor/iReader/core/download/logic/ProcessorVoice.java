/*
 * Implements the processor for audio books, mostly by delegating to ClubFeeHelper, ClubDataFetcher
 * and FileManagerHelper, with each call carrying the type and book id fixed at construction. Two
 * methods do their own work. queryAsset fetches the asset list over HTTP. loadChapterListFromJson
 * parses a cached chapter list on a background thread, marks chapters already on disk as finished,
 * then requests the list again. Both deliver their results by posting to a Handler rather than
 * calling back on the worker thread.
 */
package com.torbedor.iReader.core.download.logic;

import com.alibaba.fastjson.JSON;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.batch.model.AssetsAudio;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.STR;
import com.torbedor.iReader.tools.ZYJSON;
import com.torbedor.iReader.voice.base.VoiceActionCallback;
import com.torbedor.iReader.voice.down.DownloadStatus;
import com.torbedor.iReader.voice.entity.ChapterBean;
import com.torbedor.iReader.voice.fee.ClubFeeHelper;
import com.torbedor.iReader.voice.fee.FeeResponse;
import com.torbedor.iReader.voice.fetcher.ClubDataFetcher;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 有声书的文件 逻辑 处理
 */

public class ProcessorVoice extends Processor {

    public ProcessorVoice(int type, int bookId) {
        super(type, bookId);
    }


    @Override
    public IFileManager getFileManager() {
        // Requested from FileManagerHelper on each call and keyed only by mType; the book id plays
        // no part.
        return FileManagerHelper.instance().createFileManager(mType);
    }


    @Override
    public IStoragePath getStroageManager() {
        return FileManagerHelper.instance().createPath(mType);
    }

    @Override
    public void fee(boolean isBatch, int cid, String fromPage, int key, VoiceActionCallback<FeeResponse> callback) {
        // Wraps the single chapter id in a one-element list so both overloads share the batch path
        // below.
        ArrayList<Integer> cids = new ArrayList<Integer>(1);
        cids.add(cid);
        fee(isBatch, cids, fromPage, key, callback);
    }

    @Override
    public void fee(boolean isBatch, ArrayList<Integer> cids, String fromPage, int key, VoiceActionCallback<FeeResponse> callback) {
        // Type and book come from the fields set in the constructor, not from the caller.
        ClubFeeHelper.getInstance().feeAsync(mType, mBookId, cids, fromPage, key, isBatch, 0, callback);
    }

    @Override
    public void insertBookShelf(int bookId, String bookName, int type, String author) {
        // Builds the parameter map passed to ClubDataFetcher: the book id goes under albumId and
        // the author under player. The type argument, not mType, is passed along.
        HashMap<String, String> map = new HashMap<>();
        map.put("albumId", String.valueOf(bookId));
        map.put("albumName", bookName);
        map.put("player", author);
        ClubDataFetcher.insertBook(type, map);
    }

    @Override
    public boolean queryBookExist(int id, int type) {
        return ClubDataFetcher.queryBookExist(id, type);
    }

    @Override
    public void queryAsset(final VoiceActionCallback<List<Integer>> callback) {
        StringBuilder sb = new StringBuilder();
        // reqType and id are appended after the common parameters; for example, mType 3 and book
        // 42 give ...&reqType=3&id=42.
        sb.append(URL.appendURLParam(URL.URL_VOICE_ASSET));
        sb.append("&reqType=").append(mType).append("&id=").append(mBookId);

        HttpChannel channel = new HttpChannel();
        channel.setOnHttpEventListener(new OnHttpEventListener() {
            @Override
            public void onHttpEvent(AbsHttpChannel absHttpChannel, int eventType, Object o) {
                switch (eventType) {
                    case 0: // 请求失败
                        // Every handled outcome is posted to mHandler, so the callback runs on the
                        // main thread rather than on the thread delivering the event.
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onActionFailed(null);
                            }
                        });
                        break;
                    case 5: // 请求完成
                        try {
                            final String json = (String) o;
                            // Parsing happens before posting, so only the result crosses to the
                            // main thread; a null parse and a thrown exception both end in
                            // onActionFailed(null).
                            final AssetsAudio assetsAudio = ZYJSON.parseObject(json, AssetsAudio.class);
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (assetsAudio != null) {
                                        callback.onActionSuccess(assetsAudio.assetList);
                                    } else {
                                        callback.onActionFailed(null);
                                    }
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();

                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onActionFailed(null);
                                }
                            });
                        }

                        break;
                    default:
                        break;
                }
            }
        });
        channel.getUrlString(sb.toString(), HttpChannel.CacheMode.NET_ONLY.ordinal(), 1);
    }

    @Override
    public void loadBookInfo(int reqType, PluginRely.OnLoadBookInfoListener callback) {
        ClubDataFetcher.loadBookInfo(mType, mBookId, reqType, callback);
    }

    @Override
    public void loadChapterList(final int requestType, final PluginRely.OnChapterLoadListener callback) {
        ClubDataFetcher.loadChapterList(mType, mBookId, -1, 0, callback, requestType);
    }

    @Override
    public void loadChapterListFromJson(final int cacheMode, final int pageSize, final String json, final PluginRely.OnChapterLoadListener callback) {
        // Null or empty JSON fails at once on the caller's thread, before any thread is started;
        // every other outcome arrives through the application handler.
        if (STR.isEmptyNull(json)) {
            callback.onError(null);
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    List<ChapterBean> parsed = null;
                    try {
                        // A parse exception leaves parsed null, which leads to onError below
                        // instead of escaping the thread.
                        parsed = JSON.parseArray(json, ChapterBean.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    final List<ChapterBean> listData = parsed;

                    // 解析结果可能为空，需要判断
                    if (listData != null) {
                        for (ChapterBean bean : listData) {
                            // Type and book id are stamped from this processor first, because the
                            // download check on the next lines reads them from the bean.
                            bean.mType = mType;
                            bean.mBookId = mBookId;

                            boolean isFileDowned = BatchDownloaderManager.instance().isDownloaded(bean.mBookId, bean.mChapterId, bean.mType);
                            if (isFileDowned) {
                                // Only a chapter found on disk is raised to FINISH; the others
                                // keep whatever status the parse produced.
                                bean.mStatus = DownloadStatus.FINISH;
                            }
                        }

                        IreaderApplication.getInstance().getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                // The original JSON string is handed back alongside the parsed
                                // list.
                                callback.onFinish(mBookId, mType, json, listData);
                            }
                        });
                    } else {
                        IreaderApplication.getInstance().getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onError(null);
                            }
                        });
                    }

                    // Runs after either outcome, still on this worker thread and with a null
                    // callback, so the chapter list is requested again with CACHE_ELSE_NET and
                    // pageSize without notifying the caller.
                    ClubDataFetcher.loadChapterList(mType, mBookId, pageSize, 0, null, HttpChannel.CacheMode.CACHE_ELSE_NET.getRequstType());
                }
            }).start();
        }

    }

    @Override
    public void resume() {
        // Forwards the lifecycle to ClubFeeHelper with a fixed -1 and false; pause below takes no
        // per-book arguments.
        ClubFeeHelper.getInstance().onResume(mBookId, -1, mType, false);
    }

    @Override
    public void pause() {
        ClubFeeHelper.getInstance().onPause();
    }


}
