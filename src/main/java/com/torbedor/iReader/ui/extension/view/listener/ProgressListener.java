package com.torbedor.iReader.ui.extension.view.listener;

/**
 * 阅读页菜单的阅读进度条（拖动、上下章）回调
 */
public interface ProgressListener extends IChapterProgress {
}
