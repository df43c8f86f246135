/*
 * Callback receiving each upload event type and payload from the HTTP channel.
 */
package com.torbedor.net;

/**
 * 文件上传事件监听
 *
 */
public interface OnUploadEventListener {
    void onUploadEvent(int type, Object obj);    
}
