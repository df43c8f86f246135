/*
 * Public one-method callback interface whose implementers respond to removeZoom.
 */
package com.torbedor.iReader.read.ui;

/**
 * 移除书籍缩小放大
 */
public interface Listener_Zoom {
    void removeZoom();
}
