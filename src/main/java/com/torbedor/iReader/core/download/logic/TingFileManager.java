/*
 * Manages on-disk download state for audio-book chapters, using the layout from TingStoragePath.
 * It checks which chapter media files exist, deletes a book's or a chapter's files, and saves and
 * loads per-chapter order info as a token file plus a separate URL file, both passed through
 * Util.encrypt. It also rewrites a book's info file with a fresh timestamp on a background thread
 * and then runs a FileCache check over it. Every path comes from the single TingStoragePath
 * created in the constructor.
 */
package com.torbedor.iReader.core.download.logic;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.torbedor.iReader.batch.model.VoiceAlbumInfo;
import com.torbedor.iReader.exception.JSONCodeException;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.STR;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.tools.ZYJSON;
import com.torbedor.iReader.voice.entity.AlbumAssetBean;
import com.torbedor.iReader.voice.entity.MediaDataResult;
import com.torbedor.iReader.voice.util.FileCache;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * 有声百科的下载管理类
 * l.  读取 token
 * l.  读取 url cache
 * l.  保存 token
 * l.  保存 url cache
 * l.  移除 该册下的所有下载缓存
 */
class TingFileManager implements IFileManager {
    public static final String TAG = TingFileManager.class.getSimpleName();
    protected MediaDataResult mResult;

    private static Object mLock = new Object();
    private IStoragePath mPathManager;


    /**
     * Limits handed to FileCache, together with the .a suffix, when the timestamp update checks
     * the book info file.
     */
    private static final int MAX_CACHE_SIZE = 1000;
    private static final int DELETE_SIZE = 10;


    public TingFileManager() {
        mPathManager = new TingStoragePath();
    }

    @Override
    public boolean isDownloaded(int bid, int cid) throws Exception {
        // Only the finished .abk file counts; a chapter that has just its .abk.tmp file reports
        // false.
        String path = mPathManager.getResourcePath(String.valueOf(bid), cid);
        return FILE.isExist(path);
    }

    @Override
    public List<Integer> checkListDownloaded(int bid, List<Integer> chapterIds) {
        // 循环遍历
        List<Integer> list = new ArrayList<Integer>();
        // Keeps the input order and repeats duplicates; an empty input gives an empty list.
        for (int cid : chapterIds) {
            String path = mPathManager.getResourcePath(String.valueOf(bid), cid);
            if (FILE.isExist(path)) {
                list.add(cid);
            }
        }

        return list;
    }

    @Override
    public void deleteBook(String id) {
        // Same directory as getFilesPath() plus id, e.g. .../ting/files/42, which holds the book's
        // media, temp, token and URL files.
        String filePath = mPathManager.getBasePath() + "files" + "/" + id;
        FILE.deleteDirectorySafe(new File(filePath));
        // 移除当播放的状态缓存文件
        FILE.delete(mPathManager.getPlayTaskPath(id));
    }

    @Override
    public void deleteChapter(String bookId, int cid) {
        String mediaPath = mPathManager.getResourcePath(bookId, cid);
        String tokenPath = mPathManager.getTokenPath(bookId, cid);
        // Matches getResourceTempPath, i.e. 5.abk.tmp for chapter 5.
        String tempFile = mediaPath + ".tmp";
        // 媒体文件
        FILE.delete(mediaPath);
        // token
        FILE.delete(tokenPath);
        // 多余的临时文件
        FILE.delete(tempFile);
    }

    @Override
    public AlbumAssetBean getOrderInfo(int bid, int cid) {
        String tokenPath = null;
        String urlPath = null;
        AlbumAssetBean bean = null;
        try {
            tokenPath = mPathManager.getTokenPath(String.valueOf(bid), cid);
            urlPath = mPathManager.getUrlCachePath(String.valueOf(bid), cid);
            // Read side of saveOrderInfo: the token file holds the whole bean as JSON written
            // through Util.encrypt, and the same call is applied to the text read here before
            // parsing.
            bean = ZYJSON.parseObject(Util.encrypt(FILE.read(tokenPath)), AlbumAssetBean.class);
            // A bean whose album or audio id differs from the request is discarded and null is
            // returned; this path does not fall back to the plain-text reading.
            if (bean == null || bean.mAlbumId != bid || bean.mAudioId != cid) {
                bean = null;
            } else {
                bean.mUrl = Util.encrypt(FILE.read(urlPath));
            }
        } catch (Exception e) {
            e.printStackTrace();
            // 解析失败时, 按未加密的内容读取 token 和 url
            if (!TextUtils.isEmpty(tokenPath) && FILE.isExist(tokenPath)) {
                try {
                    bean = new AlbumAssetBean();
                    bean.mToken = FILE.read(tokenPath);
                    bean.mAlbumId = bid;
                    bean.mAudioId = cid;
                    bean.mTokenType = "3";

                    if (bean == null || bean.mAlbumId != bid || bean.mAudioId != cid) {
                        bean = null;
                    } else {
                        // The URL stays null when its cache file is missing.
                        if (!TextUtils.isEmpty(urlPath) && FILE.isExist(urlPath)) {
                            bean.mUrl = FILE.read(urlPath);
                        }
                    }
                } catch (Exception ex) {
                    e.printStackTrace();
                }
            }
        }
        return bean;
    }

    @Override
    public void saveOrderInfo(AlbumAssetBean alb) {
        if (alb != null) {
            String urlPath = mPathManager.getUrlCachePath(String.valueOf(alb.mAlbumId), alb.mAudioId);
            String tokenPath = mPathManager.getTokenPath(String.valueOf(alb.mAlbumId), alb.mAudioId);
            // Parent directories are created for both files first; the URL file is written only
            // when mUrl is non-empty, so otherwise an older URL file stays in place.
            FILE.createDirWithFile(urlPath);
            FILE.createDirWithFile(tokenPath);
            FILE.writeFile(Util.encrypt(ZYJSON.toJSONString(alb)).getBytes(), tokenPath);
            if (!STR.isEmpty(alb.mUrl)) {
                FILE.writeFile(Util.encrypt(alb.mUrl).getBytes(), urlPath);
            }
        }
    }

    /**
     * 更新本地书籍信息文件的时间戳，保证书籍信息缓存文件里时间戳是当前最大的
     */
    @Override
    public void updateBookTimeStamp(String albumId, final BatchDownloaderManager.IBookTimeStampUpdateListener listener) {
        final String infoPath = mPathManager.getBookInfoPath(albumId);
        final File file = new File(infoPath);

        // Runs on a new thread, so the listener is called on that thread, not on the caller's.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A missing file or empty content skips the rewrite but still reports success at
                // the end.
                if (file.exists()) {
                    String bookinfo = FILE.read(infoPath);
                    if (!TextUtils.isEmpty(bookinfo)) {
                        try {
                            VoiceAlbumInfo voiceAlbumInfo = PluginRely.jsonToObject(bookinfo, VoiceAlbumInfo.class);
                            voiceAlbumInfo.timeStamp = System.currentTimeMillis();
                            String timeStampJson = JSON.toJSONString(voiceAlbumInfo);


                            File infoFile = FILE.createDirWithFile(infoPath);
                            FILE.writeFile(timeStampJson.getBytes(), infoPath);

                            // Checked only after a successful write, using the limits defined
                            // above.
                            FileCache cache = new FileCache(infoFile, ".a", MAX_CACHE_SIZE, DELETE_SIZE);
                            cache.check();

                        } catch (JSONCodeException | JSONException e) {
                            e.printStackTrace();
                            // JSON errors report failure and return, so onTimeStampUpdated is not
                            // called as well.
                            listener.onTimeStampUpdateFailed();
                            return;
                        }
                    }

                }
                listener.onTimeStampUpdated();
            }
        }).start();
    }
}
