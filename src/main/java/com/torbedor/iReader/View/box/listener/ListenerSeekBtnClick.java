package com.torbedor.iReader.View.box.listener;

public interface ListenerSeekBtnClick {
    void onClick(int progress, int step, int max, int min);
}
