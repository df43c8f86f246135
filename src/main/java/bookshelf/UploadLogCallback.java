/*
 * Logs the outcome of the book id report from uploadBookIds through LOG.eOnlyDebug: event 0 as a
 * failure, event 5 as a success with the reported id string; other events are ignored.
 */
package bookshelf;

import com.torbedor.iReader.tools.LOG;
import com.torbedor.net.OnHttpEventListener;
import com.torbedor.net.AbsHttpChannel;

final class UploadLogCallback implements OnHttpEventListener {
    final String summary;

    UploadLogCallback(String summary) {
        this.summary = summary;
    }

    @Override
    public void onHttpEvent(AbsHttpChannel event, int msgType, Object para) {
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
