/*
 * Sends a local file to a URL as one multipart/form-data POST body built in memory. init records
 * the target, creates the HTTP channel and hooks a listener that forwards every channel event to
 * the upload listener. On event type 5, that listener may also delete the file. start must follow
 * init: it appends the app's URL parameters, builds the body, and sends it only if the body was
 * built.
 */
package com.torbedor.net;

import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;

import java.io.UnsupportedEncodingException;

/**
 * 上传文件
 *
 */
public class Upload {
    // 上传form表单边界
    private static final String FORM_BOUNDARY = "---------------------------7dc3342271896";
    // form表单上传结束标识
    private static final String FORM_BOUNDARY_END = "\r\n-----------------------------7dc3342271896--\r\n";
    
    // 块大小
    private static final int BLOCK_SIZE = 1024;
    
    // 上传目标url
    private String mUploadUrl;
    // 上传文件路径
    private String mFilePathName;
    // 上传form表单名称
    private String mFormFieldName;
    
    // 文件尺寸
    private int mFileSize;
    // 上传数据缓存
    private byte[] mPostBuf;
    // 块索引
    private int mBlockCurrIndex;
    // 总共文件块
    private int mBlockCount;
    // 最后一块的大小
    private int mBlockEndSize;
    
    // 是否删除文件
    private boolean mIsDeleteOnFinished;
    
    // 事件监听器
    private OnUploadEventListener mOnUploadEventListener;
    
    private HttpChannel mHttpChannel;
    
    public void init(final String filePathName, final String toUrl, final String formFieldName,
            final boolean isDeleteOnFinished) {
        mUploadUrl = toUrl;
        mFilePathName = filePathName;
        mFormFieldName = formFieldName;
        mIsDeleteOnFinished = isDeleteOnFinished;
        
        // Narrowed to int, since it sizes the in-memory body array.
        mFileSize = (int) FILE.getSize(mFilePathName);
          
        mHttpChannel = new HttpChannel();
        mHttpChannel.setOnHttpEventListener(new OnHttpEventListener() {
            @Override
            public void onHttpEvent(AbsHttpChannel httpClient, int eventType, Object param) {
                
                switch (eventType) {
                default:
                    break;
                case 5:
                    // 所有块传输完毕
                    if ((mBlockCount == 0 || mBlockCount == mBlockCurrIndex) && mIsDeleteOnFinished) {
                        // With mBlockCount 0, the whole file went out in one body, so the file is
                        // deleted on event 5 whenever deletion was requested.
                        FILE.delete(mFilePathName);
                    }
                    break;
                }
                
                // 告诉监听者有没有上传成功或有错误
                if (mOnUploadEventListener != null) {
                    mOnUploadEventListener.onUploadEvent(eventType, param);
                }
            }
        });   
    }
    

    /**
     * 设置监听器
     */
    public void setOnUploadEventListener(OnUploadEventListener event) {
        mOnUploadEventListener = event;
    }
    
    /**
     * 上传文件
     */
    public void start() {
        String url = "";        
        url += URL.appendURLParam(mUploadUrl);
        
        initPostData();
        // A null buffer means encoding or reading the file failed, so no request is sent and the
        // listener hears nothing.
        if (mPostBuf != null) {
            mHttpChannel.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + FORM_BOUNDARY);
            mHttpChannel.getUrlString(url, mPostBuf);
        }
    }
    
    /**
     * 取消请求
     */
    public void cancel() {
        mHttpChannel.cancel();
    }

    /**
     * 初始化上传数据
     */
    private void initPostData() {
        mPostBuf = null;
        
        // 数据头
        StringBuilder sb = new StringBuilder();
        sb.append("--");
        sb.append(FORM_BOUNDARY);
        sb.append("\r\n");
        sb.append("Content-Disposition: form-data; name=\"" + mFormFieldName
                + "\"; filename=\"" + FILE.getName(mFilePathName) + "\"\r\n");
        sb.append("Content-Type: application/octet-stream\r\n");
        sb.append("\r\n");
        
        byte tmp[] = null;
        try {
            tmp = sb.toString().getBytes("UTF-8");
        } catch (Exception e) {
            LOG.E("Upload", "Encoding error 1");
            return;
        }
        
        int fileDataLength = 0;
        // mBlockCount 0 sends the whole file; otherwise the last block uses mBlockEndSize and
        // earlier blocks use BLOCK_SIZE.
        if (mBlockCount == 0) {
            fileDataLength = mFileSize;
        } else if (mBlockCount == mBlockCurrIndex + 1) {
            fileDataLength = mBlockEndSize;
        } else {
            fileDataLength = BLOCK_SIZE;
        }
        
        // FORM_BOUNDARY_END is ASCII, so its char length equals its UTF-8 byte count and can size
        // the buffer. Example: 150 header bytes and a 5000-byte file give 5150 plus that length.
        int length = tmp.length + fileDataLength + FORM_BOUNDARY_END.length();  
        mPostBuf = new byte[length];
        
        // 文件头
        int index = 0;
        System.arraycopy(tmp, 0, mPostBuf, index, tmp.length);
        index += tmp.length;
        
        // 文件数据
        if (!FILE.readData(mFilePathName, mBlockCurrIndex * BLOCK_SIZE, fileDataLength, mPostBuf, index)) {
            // Reading starts at offset mBlockCurrIndex * BLOCK_SIZE, which is 0 for the first
            // body, and writes straight after the header; on failure the buffer is dropped.
            mPostBuf = null;
            return;
        }
        index += fileDataLength;
        // Advanced only after a successful read; the channel listener compares it with mBlockCount
        // to tell whether the last block was sent.
        mBlockCurrIndex++;
        
        // 文件尾
        try {
            tmp = FORM_BOUNDARY_END.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            mPostBuf = null;
            LOG.E("Upload", "Encoding error 2");
            return;
        }       
        System.arraycopy(tmp, 0, mPostBuf, index, tmp.length);
    }    
}
