/*
 * Receives the reply to BookCatalogLoader.requestCatalog and ignores every event, so that request
 * changes no local state.
 */
package app.reader.helper;

import com.torbedor.net.OnHttpEventListener;
import com.torbedor.net.AbsHttpChannel;

class NoopHttpListener implements OnHttpEventListener {

    final BookCatalogLoader owner;

    NoopHttpListener(BookCatalogLoader owner) {
        this.owner = owner;
    }

    @Override
    public void onHttpEvent(AbsHttpChannel httpEvent, int status, Object obj) {
    }
}
