package com.torbedor.iReader.View.box.listener;

public interface ListenerSeekBtnClick {
    /**
     * @param outMax 这一步会超过最大值
     * @param outMin 这一步会小于最小值
     */
    void onClick(int progress, int step, boolean outMax, boolean outMin);
}
