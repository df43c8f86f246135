package com.torbedor.iReader.Entrance;

import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.OnHttpEventListener;

/**
 * 外链下载信息的请求结果：成功后按返回的数据下载，失败提示
 */
class UrlResponseListener implements OnHttpEventListener {

    @Override
    public void onHttpEvent(AbsHttpChannel channel, int eventType, Object data) {
        switch (eventType) {
            case 0:
                IntentLinkHandler.showDownloadFailed();
                break;
            case 5:
                IntentLinkHandler.startDownloadFromJson((String) data, true);
                break;
            default:
                break;
        }
    }
}
