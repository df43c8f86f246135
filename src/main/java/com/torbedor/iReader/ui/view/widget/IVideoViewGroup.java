/*
 * Pairs one stored current video view with two hooks invoked around fullscreen changes.
 */
package com.torbedor.iReader.ui.view.widget;

import android.view.View;

/**
 * 放视频的容器：记录当前视频View，进出全屏前后调整自己
 */
public interface IVideoViewGroup {
    void setCurVideoView(View videoView);

    View getCurVideoView();

    void preEnterFullscreen();

    void preExitFullscreen();
}
