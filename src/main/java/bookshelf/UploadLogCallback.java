package bookshelf;

import com.torbedor.iReader.tools.LOG;
import com.torbedor.net.HttpCallback;
import com.torbedor.net.HttpEvent;

/**
 * Logs the id report result in debug builds only. summary is the id list that was posted.
 */
final class UploadLogCallback implements HttpCallback {
    final String summary;

    UploadLogCallback(String summary) {
        this.summary = summary;
    }

    @Override
    public void onHttpEvent(HttpEvent event, int msgType, Object para) {
        switch (msgType) {
            case 0:
                LOG.eOnlyDebug("书架书籍上报", "失败");
                break;
            case 5:
                LOG.eOnlyDebug("书架书籍上报", "成功" + ", " + summary);
                break;
        }
    }
}
